/*
 * Holds the four optional id parts of an address and derives equality, ordering and hashing from
 * the "/r/m/o/f" text built by toString. Two addresses are equal exactly when their texts match,
 * and equals accepts any XAddress whose toString gives the same text.
 */
package org.zallalix.base.id;

import org.zallalix.base.XAddress;
import org.zallalix.base.XId;
import org.zallalix.base.value.ValueType;

/**
 * The {@link XAddress} implementation.
 */
public class RefAddress implements XAddress {

	private static final long serialVersionUID = 1L;

	/** Text of a missing part */
	public static final String NONE = "-";

	/**
	 * The constructor checks none of these, so each part may be null; part() prints a null part as
	 * NONE.
	 */
	private final XId repository, model, object, field;

	public RefAddress(XId repository, XId model, XId object, XId field) {
		this.repository = repository;
		this.model = model;
		this.object = object;
		this.field = field;
	}

	@Override
	public XId getRepository() {
		return this.repository;
	}

	@Override
	public XId getModel() {
		return this.model;
	}

	@Override
	public XId getObject() {
		return this.object;
	}

	@Override
	public XId getField() {
		return this.field;
	}

	@Override
	public ValueType getType() {
		return ValueType.Address;
	}

	@Override
	public int compareTo(XAddress o) {
		// Orders by text, so the repository part decides first, e.g. "/r/-/-/-" sorts before
		// "/r/m/-/-" because '-' comes before 'm'.
		return toString().compareTo(o.toString());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof XAddress && toString().equals(o.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return "/" + part(this.repository) + "/" + part(this.model) + "/" + part(this.object) + "/"
		        + part(this.field);
	}

	private static String part(XId id) {
		return id == null ? NONE : id.toString();
	}

}
