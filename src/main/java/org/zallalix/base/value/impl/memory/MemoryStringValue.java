/*
 * Wraps a non-null String as an XValue of type String; equality and hash code follow the text
 * alone, so two instances with the same characters are interchangeable as map keys.
 */
package org.zallalix.base.value.impl.memory;

import org.zallalix.base.value.ValueType;
import org.zallalix.base.value.XValue;

/** A text value. Stored files name this class. */
public class MemoryStringValue implements XValue {

	/**
	 * Kept fixed so that previously serialized instances still deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private final String contents;

	public MemoryStringValue(String contents) {
		assert contents != null;
		this.contents = contents;
	}

	public String contents() {
		return this.contents;
	}

	@Override
	public ValueType getType() {
		return ValueType.String;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MemoryStringValue && this.contents.equals(((MemoryStringValue) o).contents);
	}

	@Override
	public int hashCode() {
		return this.contents.hashCode();
	}

	@Override
	public String toString() {
		return this.contents;
	}

}
