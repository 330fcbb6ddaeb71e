package org.zallalix.base.value.impl.memory;

import java.util.Arrays;

import org.zallalix.base.value.ValueType;
import org.zallalix.base.value.XValue;

/**
 * A Boolean, Double, Integer or Binary value. Binary contents print as hex.
 */
public class MemoryValue implements XValue {

	private static final long serialVersionUID = 1L;

	private final ValueType type;
	private final Object contents;

	/**
	 * @param contents a Boolean, Double, Integer or (not to be changed later) byte[]
	 */
	public MemoryValue(ValueType type, Object contents) {
		assert contents != null;
		this.type = type;
		this.contents = contents;
	}

	/** @return the Boolean, Double, Integer or byte[] */
	public Object contents() {
		return this.contents;
	}

	@Override
	public ValueType getType() {
		return this.type;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MemoryValue) || ((MemoryValue) o).type != this.type) {
			return false;
		}
		Object c = ((MemoryValue) o).contents;
		return this.type == ValueType.Binary ? Arrays.equals((byte[]) this.contents, (byte[]) c)
		        : this.contents.equals(c);
	}

	@Override
	public int hashCode() {
		return this.type == ValueType.Binary ? Arrays.hashCode((byte[]) this.contents) : this.contents
		        .hashCode();
	}

	@Override
	public String toString() {
		if (this.type != ValueType.Binary) {
			return this.contents.toString();
		}
		StringBuilder b = new StringBuilder();
		for (byte x : (byte[]) this.contents) {
			b.append(Character.forDigit((x >> 4) & 15, 16)).append(Character.forDigit(x & 15, 16));
		}
		return b.toString();
	}

}
