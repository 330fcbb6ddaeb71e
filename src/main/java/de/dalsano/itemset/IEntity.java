package de.dalsano.itemset;

import de.dalsano.cmodel.fact.ICanDebug;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.fact.IHasAttributes;

import java.util.Iterator;

import org.zallalix.base.IHasXId;
import org.zallalix.base.XId;
import org.zallalix.base.value.XValue;

/**
 * An item, property or statement of an {@link IItemSet}: an id with attributes, key-value
 * properties (stored as {@link IProperty} entities) and relations (statements with this entity as
 * subject).
 */
public interface IEntity extends IHasXId, IHasAttributes, ICanDebug {

	@Override
	XId getId();

	IChangeData getChangeData();

	/**
	 * Sets, changes or (with a null value) removes the property with the given key.
	 *
	 * @return true if something changed
	 */
	boolean setProperty(XId propertyKey, XValue propertyValue, IChangeData changeData);

	/**
	 * @return the value of the property with the given key, or null
	 */
	XValue getProperty(XId propertyKey);

	/**
	 * @return the keys of the properties of this entity
	 */
	Iterator<XId> properties();

	/**
	 * @return the objects of the statements with this entity as subject and the given relation
	 */
	Iterator<XId> getRelatedBy(XId relationId);

	/**
	 * @return the relations of the statements with this entity as subject
	 */
	Iterator<XId> relations();

	boolean hasRelated(XId relationId, XId targetId);

	IItemSet itemSet();

}
