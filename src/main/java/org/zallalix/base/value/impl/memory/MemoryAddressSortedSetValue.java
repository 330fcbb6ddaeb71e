/*
 * An AddressSortedSet drops duplicates and sorts by compareTo at construction. Add appends to a
 * copy and the new value re-sorts it. For RefAddress that means text order, e.g. "/a/-/-/-" comes
 * before "/b/-/-/-".
 */
package org.zallalix.base.value.impl.memory;

import org.zallalix.base.XAddress;
import org.zallalix.base.value.ValueType;
import org.zallalix.base.value.XAddressSortedSetValue;

/** An immutable AddressSortedSet value. */
public class MemoryAddressSortedSetValue extends MemoryCollectionValue<XAddress> implements XAddressSortedSetValue {

	private static final long serialVersionUID = 1L;

	public MemoryAddressSortedSetValue(Iterable<XAddress> elements) {
		super(ValueType.AddressSortedSet, elements);
	}

	@Override
	public XAddressSortedSetValue add(XAddress entry) {
		return new MemoryAddressSortedSetValue(withAdded(entry));
	}

	@Override
	public XAddressSortedSetValue remove(XAddress entry) {
		return new MemoryAddressSortedSetValue(withRemoved(entry));
	}

}
