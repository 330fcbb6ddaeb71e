/*
 * Adds writing to the entity-backed object view, storing each field's serialized type and value
 * into the same two properties the read side uses. Writes change only the in-memory Entity, since
 * write() does nothing here. setValue and writeField report whether the stored type or value
 * string actually changed, by reading the old pair before overwriting it.
 */
package com.valtevex.common.server.xgae;

import com.google.appengine.api.datastore.Entity;
import com.sonicmetrics.gaeserver.impl.GaeUtils;

import org.zallalix.base.XId;
import org.zallalix.base.rmof.XStateWritableField;
import org.zallalix.base.rmof.XStateWritableObject;
import org.zallalix.base.value.XValue;
import org.zallalix.core.serialize.ValueDeSerializer;
import org.zallalix.index.query.Pair;

public class GaeStateWritableObject extends GaeStateReadableObject implements XStateWritableObject {
    
    public GaeStateWritableObject(XId repoId, XId modelId, XId objectId, Entity gaeEntity) {
        super(repoId, modelId, objectId, gaeEntity);
    }
    
    /**
     * Writes through the entity of the enclosing object, so the change is visible at once to any
     * reader that shares that entity.
     */
    protected class GaeStateWritableField extends GaeStateReadableField implements XStateWritableField {
        
        public GaeStateWritableField(XId fieldId) {
            super(fieldId);
        }
        
        @Override
        public boolean setValue(XValue value) {
            // Serializes the value into a type string and a value string, then stores both.
            Pair<String, String> type_json = ValueDeSerializer.toStringPair(value);
            
            return writeField(GaeStateWritableObject.this.gaeEntity, this.fieldId, type_json);
        }
    }
    
    /**
     * Same write as setValue but without a field object, for callers that hold only the entity.
     */
    protected static boolean writeValue(Entity gaeEntity, XId fieldId, XValue value) {
        Pair<String,String> type_json = ValueDeSerializer.toStringPair(value);
        return writeField(gaeEntity,fieldId,type_json);
    }

    protected static boolean writeField(Entity gaeEntity, XId fieldId, Pair<String, String> type_json) {
        String typeKey = id2propKeyForZallalixType(fieldId);
        
        // detect change
        Pair<String,String> oldPair = readField(gaeEntity, fieldId);
        
        // write new value
        gaeEntity.setProperty(typeKey, type_json.getFirst());
        // A null value string is stored as a null property rather than removed, so hasField and
        // getField still find the field.
        String jsonOrNull = type_json.getSecond();
        Object propValue = null;
        if(jsonOrNull != null) {
            propValue = GaeUtils.toPropertyValue(jsonOrNull);
        }
        gaeEntity.setProperty(id2propKey(fieldId), propValue);

        // Compares old and new strings; writing ("none", null) over an absent field compares
        // against (null, null), sees the type differ and returns true, while repeating the same
        // write returns false.
        return oldPair == null || 
                ! equals(oldPair.getFirst(), type_json.getFirst()) ||
                ! equals(oldPair.getSecond(), type_json.getSecond());
    }

    // null-safe string equality
    private static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    
    @Override
    public GaeStateWritableField createField(XId fieldId) {
        // Overwrites an existing field with type "none" and a null value, so any earlier value is
        // lost; the change flag is ignored.
        writeField(gaeEntity,fieldId, new Pair<String,String>(TYPE_NONE,null));
        return new GaeStateWritableField(fieldId);
    }
    
    @Override
    public boolean removeField(XId fieldId) {
        // Reports only whether the value property existed, and removes both properties either way.
        boolean exists = gaeEntity.hasProperty(id2propKey(fieldId));
        gaeEntity.removeProperty(id2propKey(fieldId));
        gaeEntity.removeProperty(id2propKeyForZallalixType(fieldId));
        return exists;
    }
    
    @Override
    public GaeStateWritableField getField(XId fieldId) {
        // a created field holds a null value until one is set
        boolean exists = this.gaeEntity.hasProperty(id2propKey(fieldId));
        if(!exists)
            return null;
        // Overrides the read-side getField to hand back a field that can also be set.
        return new GaeStateWritableField(fieldId);
    }
    
    /**
     * Empty because every change has already been applied directly to the entity.
     */
    @Override
    public void write() {
    }
}
