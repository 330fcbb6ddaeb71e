package de.dalsano.cmodel.util;

import java.util.Collections;
import java.util.Iterator;

import org.zallalix.base.XId;
import org.zallalix.base.rmof.XReadableField;
import org.zallalix.base.rmof.XReadableObject;
import org.zallalix.base.rmof.XWritableField;
import org.zallalix.base.rmof.XWritableObject;
import org.zallalix.base.value.XIdSetValue;
import org.zallalix.base.value.XValue;
import org.zallalix.base.value.impl.memory.MemoryIdSetValue;

/**
 * Field access on Zallalix objects. A missing field reads as null.
 */
public class ZallalixUtils {

	/** @return the value of the field, null if there is no such field or value */
	public static XValue getFieldValue(XReadableObject object, XId fieldId) {
		XReadableField field = object.getField(fieldId);
		return field == null ? null : field.getValue();
	}

	/** Same as {@link #getFieldValue(XReadableObject, XId)} */
	public static XValue getProperty(XReadableObject object, XId fieldId) {
		return getFieldValue(object, fieldId);
	}

	/** @return the value as text, null if there is none */
	public static String getStringProperty(XReadableObject object, XId fieldId) {
		XValue value = getFieldValue(object, fieldId);
		return value == null ? null : value.toString();
	}

	/**
	 * @param value null removes the field
	 * @return true if the value changed
	 */
	public static boolean setFieldValue(XWritableObject object, XId fieldId, XValue value) {
		if (value == null) {
			return object.removeField(fieldId);
		}
		XWritableField field = object.getField(fieldId);
		if (field != null && value.equals(field.getValue())) {
			return false;
		}
		return object.createField(fieldId).setValue(value);
	}

	/** @return the ids in the id set value of the field, none if there is no such value */
	public static Iterator<XId> getIdSetValue(XReadableObject object, XId fieldId) {
		XValue value = getFieldValue(object, fieldId);
		if (value instanceof XIdSetValue) {
			return ((XIdSetValue) value).iterator();
		}
		return Collections.<XId> emptyList().iterator();
	}

	/** Adds the id to the id set value of the field, which is created if missing. */
	public static void addIdToIdSetValue(XWritableObject object, XId fieldId, XId id) {
		XValue value = getFieldValue(object, fieldId);
		XIdSetValue set = value instanceof XIdSetValue ? (XIdSetValue) value : new MemoryIdSetValue(
		        Collections.<XId> emptyList());
		setFieldValue(object, fieldId, set.add(id));
	}

	/** @return true if the id was in the id set value of the field */
	public static boolean removeIdFromIdSetValue(XWritableObject object, XId fieldId, XId id) {
		XValue value = getFieldValue(object, fieldId);
		if (!(value instanceof XIdSetValue)) {
			return false;
		}
		return setFieldValue(object, fieldId, ((XIdSetValue) value).remove(id));
	}

	/**
	 * @return the number in a Long, Integer, Double or String value; 0 for null
	 * @throws IllegalArgumentException for other values
	 */
	public static long toLong(XValue value) {
		if (value == null) {
			return 0;
		}
		try {
			switch (value.getType()) {
			case Long:
			case Integer:
			case String:
				return Long.parseLong(value.toString().trim());
			case Double:
				return (long) Double.parseDouble(value.toString());
			default:
			}
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Not a number: " + value, e);
		}
		throw new IllegalArgumentException("Not a number: " + value.getType());
	}

}
