/*
 * In-memory property entity that remembers its key, its source entity id and a single value, and
 * reports whether each write changed that value.
 */
package de.dalsano.itemset.impl.mem;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.content.CWritableBrowserRenderableContent;
import de.dalsano.cmodel.content.impl.BrecNativeZallalixValue;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.itemset.IProperty;

import java.io.Serializable;

import org.zallalix.base.XId;
import org.zallalix.base.value.XValue;
import org.zallalix.base.value.impl.memory.MemoryNullValue;

public class PropertyMem extends AbstractEntityMem implements IProperty, Serializable {

    private XValue value;
    private final XId key;
    private final XId sourceEntityId;
    /**
     * The content is built around a null value and is kept apart from value; setPropertyValue does
     * not update it.
     */
    private final CWritableBrowserRenderableContent content = new BrecNativeZallalixValue(new MemoryNullValue());

    public PropertyMem(ItemSetMem itemSet, XId id, XId sourceEntityId, XId key) {
        super(itemSet, id);
        this.sourceEntityId = sourceEntityId;
        this.key = key;
    }

    @Override
    public XValue getPropertyValue() {
        return this.value;
    }

    @Override
    public boolean setPropertyValue(XValue propertyValue, IChangeData entityMetaData) {
        // A write counts as a change from null to non-null and from non-null to any unequal value,
        // including null; null to null and equal values give false.
        boolean change = (this.value == null && propertyValue != null) || (this.value != null && !this.value.equals(propertyValue));
        this.value = propertyValue;
        return change;
    }

    @Override
    public String toDebugString() {
        // Prints as prop, id, key, key id, then = and the value, which shows as null while unset.
        return "prop " + getId() + " key " + this.key + "=" + getPropertyValue();
    }

    @Override
    public XId getPropertyKey() {
        return this.key;
    }

    @Override
    public XId getSourceEntityId() {
        return this.sourceEntityId;
    }

    @Override
    public CWritableBrowserRenderableContent getWritableContent() {
        return this.content;
    }

    @Override
    public CBrowserRenderableContent getContent() {
        return this.content;
    }

}
