/*
 * Holds one long. Equality needs another MemoryLongValue with the same number, and toString gives
 * the plain decimal text.
 */
package org.zallalix.base.value.impl.memory;

import org.zallalix.base.value.ValueType;
import org.zallalix.base.value.XValue;

/** A long value. Stored files name this class. */
public class MemoryLongValue implements XValue {

	private static final long serialVersionUID = 1L;

	private final long contents;

	public MemoryLongValue(long contents) {
		this.contents = contents;
	}

	public long contents() {
		return this.contents;
	}

	@Override
	public ValueType getType() {
		return ValueType.Long;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MemoryLongValue && this.contents == ((MemoryLongValue) o).contents;
	}

	@Override
	public int hashCode() {
		// Folds the high 32 bits into the low ones, the same mix Long.hashCode uses; e.g. 1L<<32
		// hashes to 1.
		return (int) (this.contents ^ (this.contents >>> 32));
	}

	@Override
	public String toString() {
		return String.valueOf(this.contents);
	}

}
