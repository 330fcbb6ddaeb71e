/*
 * Mutable holder for an import outcome: a success flag, false by default, and the items that carry
 * wiki content, empty by default.
 */
package de.dalsano.dwzmodel.io;

import de.dalsano.itemset.IItem;

import java.util.Collections;
import java.util.Set;

public class ImportResult {

	public ImportResult() {
		super();
	}

	public boolean success = false;

	public Set<IItem> itemsWithWikiContent = Collections.emptySet();

}
