package org.zallalix.base.value;

/**
 * The kinds of {@link XValue}.
 */
public enum ValueType {

	Address, Boolean, Binary, Double, Id, Integer, Long, Null, String,

	AddressList(Address, false), AddressSet(Address, true), AddressSortedSet(Address, true),

	BooleanList(Boolean, false), DoubleList(Double, false), IntegerList(Integer, false),

	LongList(Long, false), StringList(String, false), StringSet(String, true),

	IdList(Id, false), IdSet(Id, true), IdSortedSet(Id, true);

	private final ValueType componentType;
	private final boolean set;

	ValueType() {
		this(null, false);
	}

	ValueType(ValueType componentType, boolean set) {
		this.componentType = componentType;
		this.set = set;
	}

	/** @return true for lists and sets */
	public boolean isCollection() {
		return this.componentType != null;
	}

	/** @return true for sets and sorted sets */
	public boolean isSet() {
		return this.set;
	}

	/** @return the type of the elements of a collection type, null for other types */
	public ValueType getComponentType() {
		return this.componentType;
	}

}
