package de.dalsano.ksource;

import de.dalsano.itemset.IItemSet;

import java.io.IOException;

/**
 * One item of an {@link ISource}, e.g. a wiki page or a data file.
 */
public interface ISourceItem {

	/** @return the id of the item within its source */
	String getLocalStringId();

	/** @return true if the item set holds what the source holds for this item */
	boolean isUpToDate(IItemSet itemSet);

	void readDataToMyBase(IItemSet itemSet);

	/**
	 * @throws UnsupportedOperationException if the source cannot write
	 */
	void writeBackToSource(IItemSet itemSet) throws IOException, UnsupportedOperationException;

}
