package com.valtevex.kgif.v1_1_0.read;

import com.valtevex.kgif.v1_1_0.gen.Metadata;
import com.valtevex.kgif.v1_1_0.gen.Value;

import org.zallalix.base.value.XValue;
import org.zallalix.core.serialize.SimpleElement;
import org.zallalix.core.serialize.ValueDeSerializer;

/**
 * Read helpers for the KGIF beans.
 */
public class KgifReads {

	/**
	 * @param metadata may be null
	 * @return the text of the attribute (entries joined by spaces for collections), null if absent
	 */
	public static String getMetadataAttribute(Metadata metadata, String key) {
		Value value = metadata == null ? null : metadata.getAttributes().get(key);
		if (value == null) {
			return null;
		}
		return value.getText() != null ? value.getText() : String.join(" ", value.getEntries());
	}

	/**
	 * @param value may be null
	 * @return the zallalix value, null for null
	 * @throws IllegalArgumentException if the type is unknown or the text does not fit it
	 */
	public static XValue toXValue(Value value) {
		if (value == null) {
			return null;
		}
		SimpleElement e = new SimpleElement("value");
		e.setAttribute("type", value.getType());
		if (value.getText() != null) {
			e.setContent(value.getText());
		}
		for (String entry : value.getEntries()) {
			SimpleElement child = new SimpleElement("e");
			child.setContent(entry);
			e.getChildren().add(child);
		}
		return ValueDeSerializer.toValue(e);
	}

}
