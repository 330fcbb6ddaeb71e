package de.dalsano.itemset;

import java.util.Iterator;

/**
 * A source of items.
 */
public interface IItemSource {

	Iterator<IItem> items();

	long itemCount();

}
