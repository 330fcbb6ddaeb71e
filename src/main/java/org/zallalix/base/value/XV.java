/*
 * Static factories that wrap plain Java values and lists in the in-memory XValue types. A null
 * string maps to null, and byte arrays are cloned so that later changes to the caller's array do
 * not reach the value. The sorted-set factories go through MemoryCollectionValue, which drops
 * duplicates and sorts.
 */
package org.zallalix.base.value;

import java.util.List;

import org.zallalix.base.XAddress;
import org.zallalix.base.XId;
import org.zallalix.base.value.impl.memory.MemoryAddressSortedSetValue;
import org.zallalix.base.value.impl.memory.MemoryIdSortedSetValue;
import org.zallalix.base.value.impl.memory.MemoryLongValue;
import org.zallalix.base.value.impl.memory.MemoryStringValue;
import org.zallalix.base.value.impl.memory.MemoryValue;

/**
 * Creates values.
 */
public class XV {

	/** @return a String value, null for null */
	public static XValue toValue(String s) {
		return s == null ? null : new MemoryStringValue(s);
	}

	public static XValue toValue(long l) {
		return new MemoryLongValue(l);
	}

	public static XValue toValue(boolean b) {
		return new MemoryValue(ValueType.Boolean, b);
	}

	/** @return a Binary value over a copy of the bytes */
	public static XValue toValue(byte[] bytes) {
		// A null array throws NullPointerException here, unlike the String overload, which returns
		// null.
		return new MemoryValue(ValueType.Binary, bytes.clone());
	}

	public static XAddressSortedSetValue toAddressSortedSetValue(List<XAddress> addresses) {
		return new MemoryAddressSortedSetValue(addresses);
	}

	public static XIdSortedSetValue toIdSortedSetValue(List<XId> ids) {
		return new MemoryIdSortedSetValue(ids);
	}

}
