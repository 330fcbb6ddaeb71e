/*
 * Orders objects that have an id by comparing their ids. compare delegates to compare_static, and
 * a null argument or a null id on the first argument throws NullPointerException.
 */
package de.dalsano.itemset.impl;

import java.util.Comparator;

import org.zallalix.base.IHasXId;

public class HasIdComparator implements Comparator<IHasXId> {

	@Override
	public int compare(IHasXId first, IHasXId second) {
		return compare_static(first, second);
	}
	
	public int compare_static(IHasXId aId, IHasXId bId) {
		return aId.getId().compareTo(bId.getId());
	}
	
}
