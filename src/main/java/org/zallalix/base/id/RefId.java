/*
 * Wraps one id string that is checked at construction: it must be non-empty, start with an ASCII
 * letter or '_', and go on with letters, digits, '_', '-' or '.'. Equality, hashing and ordering
 * all use that string, and equals accepts any XId with the same toString.
 */
package org.zallalix.base.id;

import org.zallalix.base.XId;
import org.zallalix.base.value.ValueType;

/**
 * The {@link XId} implementation. Stored files (XStream) hold its single field, so keep the layout.
 */
public class RefId implements XId {

	private static final long serialVersionUID = 1L;

	private final String id;

	/**
	 * @throws IllegalArgumentException if id is not a valid id
	 */
	public RefId(String id) {
		// Null and "" fail this check, so the id field is never null or empty.
		if (!isValid(id)) {
			throw new IllegalArgumentException("Not a valid id: '" + id + "'");
		}
		this.id = id;
	}

	/**
	 * XidCodec uses this too; e.g. "a1" passes, but "1a" fails because a digit is rejected in
	 * first position.
	 */
	static boolean isIdChar(char c, boolean first) {
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_') {
			return true;
		}
		return !first && ((c >= '0' && c <= '9') || c == '-' || c == '.');
	}

	private static boolean isValid(String s) {
		if (s == null || s.isEmpty()) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!isIdChar(s.charAt(i), i == 0)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public ValueType getType() {
		return ValueType.Id;
	}

	@Override
	public XId getId() {
		return this;
	}

	@Override
	public int compareTo(XId o) {
		return this.id.compareTo(o.toString());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof XId && this.id.equals(o.toString());
	}

	@Override
	public int hashCode() {
		return this.id.hashCode();
	}

	@Override
	public String toString() {
		return this.id;
	}

}
