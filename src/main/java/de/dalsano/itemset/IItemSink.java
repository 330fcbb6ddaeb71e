package de.dalsano.itemset;

import org.zallalix.base.XId;
import org.zallalix.base.value.XValue;

/**
 * Receives copies of items, properties, statements and attributes.
 */
public interface IItemSink {

	/**
	 * @throws IllegalArgumentException if the item cannot be added, e.g. its id is taken
	 */
	void addItem(IItem item) throws IllegalArgumentException;

	void addProperty(IProperty property);

	void addStatement(IStatement statement);

	/**
	 * @return true if the value changed
	 */
	boolean setAttribute(XId attributeId, XValue attributeValue);

}
