/*
 * An AddressSet holds no duplicates. Add appends the entry to a copy, and the constructor skips it
 * if an equal address is already there, so adding an existing address yields an equal set.
 */
package org.zallalix.base.value.impl.memory;

import org.zallalix.base.XAddress;
import org.zallalix.base.value.ValueType;
import org.zallalix.base.value.XAddressSetValue;

/** An immutable AddressSet value. */
public class MemoryAddressSetValue extends MemoryCollectionValue<XAddress> implements XAddressSetValue {

	private static final long serialVersionUID = 1L;

	public MemoryAddressSetValue(Iterable<XAddress> elements) {
		super(ValueType.AddressSet, elements);
	}

	@Override
	public XAddressSetValue add(XAddress entry) {
		return new MemoryAddressSetValue(withAdded(entry));
	}

	@Override
	public XAddressSetValue remove(XAddress entry) {
		// Removing an address that is not present gives an equal copy.
		return new MemoryAddressSetValue(withRemoved(entry));
	}

}
