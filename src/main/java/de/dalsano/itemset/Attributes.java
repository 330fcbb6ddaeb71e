package de.dalsano.itemset;

import de.dalsano.cmodel.fact.IHasAttributes;
import de.dalsano.cmodel.fact.IHasReadableAttributes;
import de.dalsano.cmodel.util.ZallalixUtils;

import org.zallalix.base.XId;
import org.zallalix.base.value.XV;
import org.zallalix.base.value.XValue;

/**
 * Typed access to attributes.
 */
public class Attributes {

	/** @return the text of the value, null if unset */
	public static String getStringAttribute(IHasReadableAttributes entity, XId attributeId) {
		XValue value = entity.getAttribute(attributeId);
		return value == null ? null : value.toString();
	}

	/** @return the number, 0 if unset */
	public static long getLongAttribute(IHasReadableAttributes entity, XId attributeId) {
		return ZallalixUtils.toLong(entity.getAttribute(attributeId));
	}

	/** @return false if unset */
	public static boolean getBooleanAttribute(IHasReadableAttributes entity, XId attributeId) {
		XValue value = entity.getAttribute(attributeId);
		return value != null && Boolean.parseBoolean(value.toString());
	}

	/** @param value null removes the value */
	public static void setStringAttribute(IHasAttributes entity, XId attributeId, String value) {
		entity.setAttribute(attributeId, XV.toValue(value));
	}

	public static void setBooleanAttribute(IHasAttributes entity, XId attributeId, boolean value) {
		entity.setAttribute(attributeId, XV.toValue(value));
	}

}
