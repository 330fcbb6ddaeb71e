package de.dalsano.itemset;

import de.dalsano.cmodel.fact.IHasReadableAttributes;

import java.util.Iterator;

/**
 * Read access to the items, properties, statements and attributes of an item set.
 */
public interface IItemSetSource extends IItemSource, IHasReadableAttributes {

	Iterator<IProperty> properties();

	Iterator<IStatement> statements();

}
