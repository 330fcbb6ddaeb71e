package org.zallalix.core.serialize;

import java.util.ArrayList;
import java.util.List;

import org.zallalix.base.Base;
import org.zallalix.base.XAddress;
import org.zallalix.base.XId;
import org.zallalix.base.value.ValueType;
import org.zallalix.base.value.XCollectionValue;
import org.zallalix.base.value.XValue;
import org.zallalix.base.value.impl.memory.MemoryAddressListValue;
import org.zallalix.base.value.impl.memory.MemoryAddressSetValue;
import org.zallalix.base.value.impl.memory.MemoryAddressSortedSetValue;
import org.zallalix.base.value.impl.memory.MemoryCollectionValue;
import org.zallalix.base.value.impl.memory.MemoryIdListValue;
import org.zallalix.base.value.impl.memory.MemoryIdSetValue;
import org.zallalix.base.value.impl.memory.MemoryIdSortedSetValue;
import org.zallalix.base.value.impl.memory.MemoryLongValue;
import org.zallalix.base.value.impl.memory.MemoryNullValue;
import org.zallalix.base.value.impl.memory.MemoryStringValue;
import org.zallalix.base.value.impl.memory.MemoryValue;
import org.zallalix.core.serialize.json.JsonParser;
import org.zallalix.core.serialize.json.JsonSerializer;
import org.zallalix.index.query.Pair;

/**
 * Writes values into elements and reads them back. The element gets the attribute "type" (the
 * {@link ValueType} name); a scalar's text is the content (Binary as hex), a collection has one
 * child element "e" per entry.
 */
public class ValueDeSerializer {

	/** Type name for "no value" */
	public static final String TYPE_NONE = "none";

	private static final String ENTRY = "e";

	/**
	 * @param value may be null
	 * @return type name and JSON of the value; (TYPE_NONE, null) for null
	 */
	public static Pair<String, String> toStringPair(XValue value) {
		if (value == null) {
			return new Pair<String, String>(TYPE_NONE, null);
		}
		return new Pair<String, String>(value.getType().name(), new JsonSerializer().serialize(value));
	}

	/**
	 * @return the value of a {@link #toStringPair(XValue)} result; null for TYPE_NONE or null json
	 */
	public static XValue fromStrings(String type, String json) {
		if (json == null || type == null || type.equals(TYPE_NONE)) {
			return null;
		}
		return toValue(new JsonParser().parse(json));
	}

	/** Writes the type attribute and the content or entries of the value into the open element. */
	public static void serialize(XValue value, ZallalixOut out) {
		out.attribute("type", value.getType().name());
		if (value.getType().isCollection()) {
			for (Object entry : (XCollectionValue<?>) value) {
				out.open(ENTRY);
				out.content(entry.toString());
				out.close(ENTRY);
			}
		} else if (value.getType() != ValueType.Null) {
			out.content(value.toString());
		}
	}

	/**
	 * @return the value written into the element by {@link #serialize(XValue, ZallalixOut)}, null
	 *         if it has no type attribute
	 * @throws IllegalArgumentException if the element holds no valid value
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static XValue toValue(ZallalixElement e) {
		String typeName = e.getAttribute("type");
		if (typeName == null) {
			return null;
		}
		ValueType type = ValueType.valueOf(typeName);
		if (!type.isCollection()) {
			return toScalar(type, e.getContent());
		}
		List entries = new ArrayList();
		for (ZallalixElement child : e.getChildren()) {
			entries.add(toScalar(type.getComponentType(), child.getContent()));
		}
		switch (type) {
		case IdList:
			return new MemoryIdListValue((List<XId>) entries);
		case IdSet:
			return new MemoryIdSetValue((List<XId>) entries);
		case IdSortedSet:
			return new MemoryIdSortedSetValue((List<XId>) entries);
		case AddressList:
			return new MemoryAddressListValue((List<XAddress>) entries);
		case AddressSet:
			return new MemoryAddressSetValue((List<XAddress>) entries);
		case AddressSortedSet:
			return new MemoryAddressSortedSetValue((List<XAddress>) entries);
		default:
			return new MemoryCollectionValue<XValue>(type, entries);
		}
	}

	private static XValue toScalar(ValueType type, String text) {
		try {
			switch (type) {
			case String:
				return new MemoryStringValue(text);
			case Long:
				return new MemoryLongValue(Long.parseLong(text));
			case Integer:
				return new MemoryValue(type, Integer.valueOf(text));
			case Double:
				return new MemoryValue(type, Double.valueOf(text));
			case Boolean:
				if (!text.equals("true") && !text.equals("false")) {
					throw new IllegalArgumentException("Not a boolean: '" + text + "'");
				}
				return new MemoryValue(type, Boolean.valueOf(text));
			case Id:
				return Base.toId(text);
			case Address:
				return Base.toAddress(text);
			case Binary:
				byte[] bytes = new byte[text.length() / 2];
				for (int i = 0; i < bytes.length; i++) {
					bytes[i] = (byte) (Character.digit(text.charAt(2 * i), 16) << 4 | Character.digit(text
					        .charAt(2 * i + 1), 16));
				}
				return new MemoryValue(type, bytes);
			default:
				return new MemoryNullValue();
			}
		} catch (NumberFormatException ex) {
			throw new IllegalArgumentException("Not a " + type + ": '" + text + "'", ex);
		}
	}

}
