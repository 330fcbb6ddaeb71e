package org.zallalix.base.value.impl.memory;

import org.zallalix.base.value.ValueType;
import org.zallalix.base.value.XValue;

/** The value that stands for "no value". All instances are equal. */
public class MemoryNullValue implements XValue {

	private static final long serialVersionUID = 1L;

	@Override
	public ValueType getType() {
		return ValueType.Null;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MemoryNullValue;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	@Override
	public String toString() {
		return "null";
	}

}
