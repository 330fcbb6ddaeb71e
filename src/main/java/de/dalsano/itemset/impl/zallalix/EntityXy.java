/*
 * Base entity backed by a writable Zallalix object and linked to its owning item set. Attributes
 * are fields of that object, read and written through ZallalixUtils. Relations and properties are
 * looked up by the entity's id, either in the item set's triple index or through ItemSets helpers.
 * Change metadata (creation date, source, creator and last-modified time) is kept as ordinary
 * attributes. Equality and hashing rest on the object id, and equality also requires the same
 * concrete class.
 */
package de.dalsano.itemset.impl.zallalix;

import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.fact.IHasAttributes;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.cmodel.util.ZallalixUtils;
import de.dalsano.itemset.Attributes;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.p13n.shared.time.TimeProvider;

import java.util.Iterator;
import java.util.Set;

import org.zallalix.base.XAddress;
import org.zallalix.base.XId;
import org.zallalix.base.rmof.XWritableObject;
import org.zallalix.base.util.DumpUtilsBase;
import org.zallalix.base.value.XV;
import org.zallalix.base.value.XValue;
import org.zallalix.index.iterator.ITransformer;
import org.zallalix.index.iterator.Iterators;

/**
 * Zallalix implementation of {@link IEntity} interface for the model {@link ItemSetXy}.
 */
public abstract class EntityXy implements IEntity, IChangeData, IHasAttributes {

    /**
     * Both fields are transient, so Java serialization restores an entity without its item set or
     * backing object.
     */
    protected transient ItemSetXy itemSet;

    protected transient XWritableObject xobject;

    EntityXy(ItemSetXy model, XWritableObject object) {
        this.itemSet = model;
        this.xobject = object;
    }

    @Override
    public XId getId() {
        return this.xobject.getId();
    }

    public XAddress getAddress() {
        return this.xobject.getAddress();
    }

    public XWritableObject getXObject() {
        return this.xobject;
    }

    @Override
    public String toDebugString() {
        return "id= " + getId() + " xobject=" + this.xobject.toString();
    }

    public String dump() {
        // The dump goes through DumpUtilsBase, and this method always returns an empty string.
        DumpUtilsBase.dump("", this.xobject);
        return "";
    }

    // Meta-data helpers
    // --------------------------------------------------------------------------------------------

    public void setCreationDate(long creationDateUTC) {
        setAttribute(VocabularyCModel.ATTRIBUTE_CREATION_DATE, XV.toValue(creationDateUTC));
    }

    public void setCreationSource(String creationSource) {
        setAttribute(VocabularyCModel.ATTRIBUTE_CREATION_SOURCE, XV.toValue(creationSource));
    }

    public void setCreatedBy(String createdBy) {
        // Calls ZallalixUtils.setFieldValue directly rather than setAttribute. The effect is the
        // same here, but it would bypass any subclass override of setAttribute.
        ZallalixUtils.setFieldValue(this.xobject, VocabularyCModel.ATTRIBUTE_CREATED_BY, XV.toValue(createdBy));
    }

    /**
     * Convenience method to set last-modified date to now.
     */
    protected void setLastModifiedToNow() {
        long now = TimeProvider.getCurrentTimeInMillis();
        setAttribute(VocabularyCModel.ATTRIBUTE_LAST_MODIFIED, XV.toValue(now));
    }

    // API getters
    // --------------------------------------------------------------------------------------------

    @Override
    public long getLastModifiedUTC() {
        // Reads the value stored by setLastModifiedToNow or setEntityMetaData.
        return Attributes.getLongAttribute(this, VocabularyCModel.ATTRIBUTE_LAST_MODIFIED);
    }

    @Override
    public long getCreationDateUTC() {
        return Attributes.getLongAttribute(this, VocabularyCModel.ATTRIBUTE_CREATION_DATE);
    }

    @Override
    public IChangeData getChangeData() {
        return this;
    }

    @Override
    public String getCreationSource() {
        return Attributes.getStringAttribute(this, VocabularyCModel.ATTRIBUTE_CREATION_SOURCE);
    }

    @Override
    public String getCreatedBy() {
        return Attributes.getStringAttribute(this, VocabularyCModel.ATTRIBUTE_CREATED_BY);
    }

    /**
     * @param type must not be 'null'
     */
    public void setType(VocabularyCModel.Type type) {
        // Stores the enum constant's name() as a string; a null type throws NullPointerException
        // at name().
        Attributes.setStringAttribute(this, VocabularyCModel.ATTRIBUTE_TYPE, type.name());
    }

    protected boolean removeIdFromFieldIdSetValue(XId fieldId, XId removeId) {
        return ZallalixUtils.removeIdFromIdSetValue(this.xobject, fieldId, removeId);
    }

    protected void addIdToIdFieldSetValue(XId fieldId, XId addId) {
        ZallalixUtils.addIdToIdSetValue(this.xobject, fieldId, addId);
    }

    protected Iterator<XId> getFieldIdSetValue(XId fieldId) {
        return ZallalixUtils.getIdSetValue(this.xobject, fieldId);
    }

    protected XId getFieldValueAsId(XId id) {
        XValue v = ZallalixUtils.getFieldValue(this.xobject, id);
        // Unchecked cast: a field holding a non-id value throws ClassCastException, while a null
        // value yields null.
        return (XId)v;
    }

    @Override
    public boolean setAttribute(XId attributeId, XValue attributeValue) {
        return ZallalixUtils.setFieldValue(this.xobject, attributeId, attributeValue);
    }

    @Override
    public XValue getAttribute(XId attributeId) {
        return ZallalixUtils.getFieldValue(this.xobject, attributeId);
    }

    @Override
    public Iterator<XId> attributes() {
        // Yields every field id of the backing object, including the metadata fields such as
        // creation date and last modified.
        return this.xobject.iterator();
    }

    @Override
    public Iterator<XId> relations() {
        // Relations are the predicates of triples in the index whose subject is this entity's id.
        return this.itemSet.getTripleIndex().getPredicates_SXX(getId());
    }

    @Override
    public boolean hasRelated(XId relationId, XId targetId) {
        return ItemSets.hasRelated(this.itemSet, getId(), relationId, targetId);
    }

    @Override
    public Iterator<XId> getRelatedBy(XId relationId) {
        return ItemSets.getRelatedBy(this.itemSet, getId(), relationId);
    }

    @Override
    public boolean setProperty(XId propertyKey, final XValue propertyValue, IChangeData changeData) {
        return ItemSets.setProperty(this.itemSet, getId(), propertyKey, propertyValue, changeData);
    }

    @Override
    public XValue getProperty(XId propertyId) {
        return ItemSets.getPropertyValue(this.itemSet, getId(), propertyId);
    }

    @Override
    public Iterator<XId> properties() {
        Set<IProperty> props = this.itemSet.getPropertiesFor(getId(), null);
        // Maps each property to its key as the iterator is consumed, so the assert on non-null
        // content runs per element, not up front.
        return Iterators.transform(props.iterator(), new ITransformer<IProperty, XId>() {

            @Override
            public XId transform(IProperty property) {
                assert property.getWritableContent().getContentValue() != null;

                return property.getPropertyKey();
            }
        });
    }

    /**
     * Sets change meta data based on the given changeData.
     * 
     * @param entityMetaData is the new IChangeData
     */
    public void setEntityMetaData(IChangeData entityMetaData) {
        long creationDate = entityMetaData.getCreationDateUTC();
        // A creation date of zero or less counts as unset and leaves the stored value alone. Last
        // modified is handled the same way, but source and creator are always written.
        if(creationDate > 0) {
            setCreationDate(creationDate);
        }
        setCreationSource(entityMetaData.getCreationSource());
        setCreatedBy(entityMetaData.getCreatedBy());
        long lastModifiedDate = entityMetaData.getLastModifiedUTC();
        if(lastModifiedDate > 0) {
            setAttribute(VocabularyCModel.ATTRIBUTE_LAST_MODIFIED, XV.toValue(lastModifiedDate));
        }
    }

    @Override
    public int hashCode() {
        // Uses only the id, matching equals, so two entities over different object instances with
        // the same id hash and compare alike.
        return this.xobject.getId().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(obj == null)
            return false;
        if(getClass() != obj.getClass())
            return false;
        EntityXy other = (EntityXy)obj;
        return getId().equals(other.getId());
    }

    // --------------------------------------------------------------------------------------------

    public IItemSet itemSet() {
        // Exposes the owning item set through the IItemSet interface.
        return this.itemSet;
    }

}
