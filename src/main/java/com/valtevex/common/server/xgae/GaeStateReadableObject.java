/*
 * Gives a read-only field view of an object whose state lives in a datastore Entity, where each
 * field is kept as two properties: a type string under "t_" plus the id and a serialized value
 * under "v_" plus the id. Field objects hold only their id and read the outer entity on every
 * call, so they see later changes to that same entity. Field existence is judged by the value
 * property, while iteration lists the ids found in the type properties. getValue joins the two
 * strings through readField and ValueDeSerializer.fromStrings.
 */
package com.valtevex.common.server.xgae;

import com.google.appengine.api.datastore.Entity;
import com.sonicmetrics.gaeserver.impl.GaeUtils;

import java.util.Iterator;

import org.zallalix.base.BaseRuntime;
import org.zallalix.base.XAddress;
import org.zallalix.base.XId;
import org.zallalix.base.XType;
import org.zallalix.base.rmof.XStateReadableField;
import org.zallalix.base.rmof.XStateReadableObject;
import org.zallalix.base.value.XValue;
import org.zallalix.core.serialize.ValueDeSerializer;
import org.zallalix.index.iterator.AbstractFilteringIterator;
import org.zallalix.index.iterator.ITransformer;
import org.zallalix.index.iterator.TransformingIterator;
import org.zallalix.index.query.Pair;

public class GaeStateReadableObject implements XStateReadableObject {
    
    /**
     * Reads the outer object's entity on every call instead of caching, so a value set later
     * through the same entity is visible here.
     */
    protected class GaeStateReadableField implements XStateReadableField {
        
        protected final XId fieldId;
        
        public GaeStateReadableField(XId fieldId) {
            this.fieldId = fieldId;
        }
        
        @Override
        public XAddress getAddress() {
            // Combines the outer object's repo, model and object ids with this field id.
            return BaseRuntime.getIDProvider().fromComponents(repoId, modelId, objectId, this.fieldId);
        }
        
        @Override
        public XId getId() {
            return this.fieldId;
        }
        
        @Override
        public XType getType() {
            return XType.XFIELD;
        }
        
        @Override
        public XValue getValue() {
            // Either string is null when its property is absent, and the value string is also null
            // when the stored value is null.
            Pair<String, String> type_json = readField(gaeEntity, this.fieldId);
            return ValueDeSerializer.fromStrings(type_json.getFirst(), type_json.getSecond());
        }
        
        @Override
        public boolean isEmpty() {
            // Deserializes the whole value on each call; the field counts as empty whenever that
            // yields null.
            return getValue() == null;
        }
    }
    
    /**
     * Property names are built as prefix plus field id, so a field "name" uses "v_name" for its
     * value and "t_name" for its type.
     */
    public static final String PREFIX_VALUE = "v_";
    
    public static final String PREFIX_TYPE = "t_";
    
    /**
     * This type marker is written by createField for a field that has no value yet.
     */
    public static final String TYPE_NONE = "none";
    
    /**
     * The inner field objects share this entity with the object and read it through it.
     */
    protected Entity gaeEntity;
    
    protected final XId objectId;
    protected final XId modelId;
    protected final XId repoId;
    
    public GaeStateReadableObject(XId repoId, XId modelId, XId objectId, Entity gaeEntity) {
        this.repoId = repoId;
        this.modelId = modelId;
        this.objectId = objectId;
        this.gaeEntity = gaeEntity;
    }
    
    @Override
    public XAddress getAddress() {
        // A null field component makes this the address of the object itself.
        return BaseRuntime.getIDProvider().fromComponents(this.repoId, modelId, this.objectId, null);
    }
    
    @Override
    public GaeStateReadableField getField(XId fieldId) {
        // A field is returned whenever its value property exists, as for hasField, also while it
        // holds null.
        boolean exists = gaeEntity.hasProperty(id2propKey(fieldId));
        if(!exists)
            return null;
        return new GaeStateReadableField(fieldId);
    }
    
    @Override
    public XId getId() {
        return this.objectId;
    }
    
    @Override
    public XType getType() {
        return XType.XOBJECT;
    }
    
    @Override
    public boolean hasField(XId fieldId) {
        return gaeEntity.hasProperty(id2propKey(fieldId));
    }
    
    @Override
    public boolean isEmpty() {
        // Counts every property on the entity, not only field pairs.
        return this.gaeEntity.getProperties().isEmpty();
    }
    
    @Override
    public Iterator<XId> iterator() {
        
        // find and filter GAE props to ZallalixType entries
        Iterator<String> gaePropertyKeyNamesIt = this.gaeEntity.getProperties().keySet().iterator();
        // Only type keys pass the filter, so a field that has a value property but no type
        // property is not listed, although hasField reports it.
        AbstractFilteringIterator<String> gaeTypePropertyKeyNamesIt = new AbstractFilteringIterator<String>(gaePropertyKeyNamesIt) {
            
            @Override
            protected boolean matchesFilter(String key) {
                return isTypePropertyKey(key);
            }
        };
        
        // map gaePropKey to XId type
        return new TransformingIterator<String, XId>(gaeTypePropertyKeyNamesIt, new ITransformer<String, XId>() {
            
            @Override
            public XId transform(String in) {
                return propKey2id(in);
            }
        });
    }
    
    protected boolean isTypePropertyKey(String key) {
        return key.startsWith(PREFIX_TYPE);
    }
    
    protected static XId propKey2id(String propKey) {
        // Strips the prefix by the length of PREFIX_VALUE; this also fits type keys because both
        // prefixes have two characters, so "t_name" becomes "name".
        return BaseRuntime.getIDProvider().fromString(propKey.substring(PREFIX_VALUE.length()));
    }
    
    @Override
    public void read() {
        // TODO load lazy
    }
    
    protected static String id2propKey(XId fieldId) {
        return PREFIX_VALUE + fieldId.toString();
    }
    
    public static String id2propKeyForZallalixType(XId fieldId) {
        return PREFIX_TYPE + fieldId.toString();
    }
    
    protected static Pair<String, String> readField(Entity gaeEntity, XId fieldId) {
        // read type
        String gaePropType = (String)gaeEntity.getProperty(id2propKeyForZallalixType(fieldId));
        // read json (value)
        Object gaePropValueObject = gaeEntity.getProperty(id2propKey(fieldId));
        String gaePropValueString = null;
        // The stored value is converted back to a string only when present, so a missing or null
        // value property leaves the second element null.
        if(gaePropValueObject != null) {
            gaePropValueString = GaeUtils.fromGaePropertyValue(gaePropValueObject);
        }
        
        return new Pair<String,String>(gaePropType, gaePropValueString);
    }
}
