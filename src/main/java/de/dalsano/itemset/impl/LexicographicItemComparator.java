package de.dalsano.itemset.impl;

import de.dalsano.itemset.IItem;

import java.util.Comparator;

/**
 * Orders items by display string, ignoring case, then by id, so the order is stable.
 */
public class LexicographicItemComparator implements Comparator<IItem> {

	@Override
	public int compare(IItem a, IItem b) {
		int i = String.CASE_INSENSITIVE_ORDER.compare(a.getDisplayString(), b.getDisplayString());
		return i != 0 ? i : a.getId().compareTo(b.getId());
	}

}
