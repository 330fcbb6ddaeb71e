package de.dalsano.cmodel.content;

import java.nio.charset.StandardCharsets;

import org.zallalix.base.value.ValueType;
import org.zallalix.base.value.XValue;
import org.zallalix.base.value.impl.memory.MemoryValue;

/**
 * Conversions of content values. Binary values are taken as UTF-8 text.
 */
public class Contents {

	/** @return the text, null for no value */
	public static String getContentAsString(XValue value) {
		if (value == null || value.getType() == ValueType.Null) {
			return null;
		}
		if (value.getType() == ValueType.Binary) {
			return new String(getContentAsBytes(value), StandardCharsets.UTF_8);
		}
		return value.toString();
	}

	/** @return the bytes (UTF-8 for text), null for no value */
	public static byte[] getContentAsBytes(XValue value) {
		if (value == null || value.getType() == ValueType.Null) {
			return null;
		}
		if (value.getType() == ValueType.Binary) {
			return ((byte[]) ((MemoryValue) value).contents()).clone();
		}
		return value.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** @return the content as text, "" for no content */
	public static String toString(CBrowserRenderableContent content) {
		String s = content == null ? null : content.getContentAsString();
		return s == null ? "" : s;
	}

}
