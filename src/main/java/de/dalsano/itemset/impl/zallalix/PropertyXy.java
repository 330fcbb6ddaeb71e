package de.dalsano.itemset.impl.zallalix;

import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.VocabularyItemSet;

import org.zallalix.base.XId;
import org.zallalix.base.rmof.XWritableObject;
import org.zallalix.base.value.XValue;

/**
 * Encapsulates a single Zallalix object as a property. The source entity and the key are stored
 * like the subject and predicate of a statement, the value as the content.
 */
public class PropertyXy extends AbstractContentEntityXy implements IProperty {

	/**
	 * Unlike wrap, this also marks the object with the property type.
	 */
	public static PropertyXy create(ItemSetXy itemSet, XWritableObject o) {
		PropertyXy property = wrap(itemSet, o);
		property.setType(VocabularyCModel.Type.Property);
		return property;
	}

	public static PropertyXy wrap(ItemSetXy itemSet, XWritableObject o) {
		return new PropertyXy(itemSet, o);
	}

	PropertyXy(ItemSetXy itemSet, XWritableObject object) {
		super(itemSet, object);
	}

	@Override
	public XValue getPropertyValue() {
		return getContentValue();
	}

	/**
	 * The last-modified date is taken from the change data, else it is now.
	 *
	 * @param propertyValue null deletes the property from its item set
	 */
	@Override
	public boolean setPropertyValue(XValue propertyValue, IChangeData changeData) {
		if (propertyValue == null) {
			return this.itemSet.deleteProperty(getId(), changeData);
		}
		return setContent(propertyValue, changeData.getLastModifiedUTC() > 0 ? changeData.getLastModifiedUTC()
		        : -1);
	}

	@Override
	public XId getPropertyKey() {
		return getFieldValueAsId(VocabularyItemSet.PROP_STMT_PREDICATE);
	}

	@Override
	public XId getSourceEntityId() {
		return getFieldValueAsId(VocabularyItemSet.PROP_STMT_SUBJECT);
	}

	@Override
	public String toDebugString() {
		return "property " + getId() + ": " + getSourceEntityId() + "." + getPropertyKey() + "="
		        + getPropertyValue();
	}

	@Override
	public String toString() {
		return "[" + getId() + "]: " + getSourceEntityId() + "." + getPropertyKey() + "='"
		        + getContentAsString() + "'";
	}

}
