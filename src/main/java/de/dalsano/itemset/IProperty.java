package de.dalsano.itemset;

import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.fact.IHasWritableContent;

import org.zallalix.base.XId;
import org.zallalix.base.value.XValue;

/**
 * A value stored under a key for a source entity, as an entity of its own. The value is the
 * content of the property.
 */
public interface IProperty extends IEntity, IHasWritableContent {

	XValue getPropertyValue();

	/**
	 * @return true if the value changed
	 */
	boolean setPropertyValue(XValue propertyValue, IChangeData changeData);

	XId getPropertyKey();

	XId getSourceEntityId();

}
