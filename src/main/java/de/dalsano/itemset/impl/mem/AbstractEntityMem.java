/*
 * In-memory base for items and properties. Attributes live in a plain map, while each property key
 * maps to its own PropertyMem entity that holds the value. Change data is replaced only when
 * setProperty actually changes a value; attribute writes leave it alone. Relation queries go
 * through ItemSets with this entity's item set and id.
 */
package de.dalsano.itemset.impl.mem;

import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.impl.ItemSets;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.base.value.XValue;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

public abstract class AbstractEntityMem implements IEntity {

    private static final Logger log = LoggerFactory.getLogger(AbstractEntityMem.class);

    private final XId id;
    private final ItemSetMem itemSet;
    private IChangeData changeData;
    /**
     * Attribute values by id; keys iterate in HashMap order.
     */
    private final Map<XId, XValue> atts = new HashMap<XId, XValue>();
    /** Mapping property key <> property */
    private final Map<XId, PropertyMem> props = new HashMap<XId, PropertyMem>();

    public AbstractEntityMem(ItemSetMem itemSet, XId id) {
        this.itemSet = itemSet;
        this.id = id;
    }

    @Override
    public IChangeData getChangeData() {
        return this.changeData;
    }

    public String dump() {
        // Logs the debug string at info level and returns an empty string, so the text goes to the
        // log rather than the caller.
        log.info(toDebugString());
        return "";
    }

    @Override
    public XId getId() {
        return this.id;
    }

    @Override
    public boolean setAttribute(XId attributeId, XValue attributeValue) {
        XValue previousValue = this.atts.put(attributeId, attributeValue);
        // True when the value is new or differs; writing null over an existing value also counts
        // as a change.
        return previousValue == null || !previousValue.equals(attributeValue);
    }

    @Override
    public XValue getAttribute(XId attributeId) {
        return this.atts.get(attributeId);
    }

    @Override
    public Iterator<XId> attributes() {
        return this.atts.keySet().iterator();
    }

    // properties

    @Override
    public boolean setProperty(XId propertyKey, XValue propertyValue, IChangeData changeData) {
        PropertyMem prop = this.props.get(propertyKey);
        if(prop == null) {
            // The first write of a key creates a PropertyMem with a fresh unique id; it is kept
            // only in this map and not added to the item set.
            XId propId = Base.createUniqueId();
            prop = new PropertyMem(this.itemSet, propId, getId(), propertyKey);
            this.props.put(propertyKey, prop);
        }
        boolean change = prop.setPropertyValue(propertyValue, changeData);
        if(change) {
            // Change data comes from the last write that changed a value, and stays null until
            // such a write.
            this.changeData = changeData;
        }
        return change;
    }

    @Override
    public XValue getProperty(XId propertyKey) {
        PropertyMem prop = this.props.get(propertyKey);
        if(prop == null) {
            return null;
        }
        return prop.getPropertyValue();
    }

    @Override
    public Iterator<XId> properties() {
        return this.props.keySet().iterator();
    }

    // relations

    @Override
    public Iterator<XId> getRelatedBy(XId relationId) {
        return ItemSets.getRelatedBy(this.itemSet, getId(), relationId);
    }

    @Override
    public Iterator<XId> relations() {
        return null;
    }

    @Override
    public boolean hasRelated(XId relationId, XId targetId) {
        return ItemSets.hasRelated(this.itemSet, getId(), relationId, targetId);
    }

    public IItemSet itemSet() {
        return this.itemSet;
    }

}
