/*
 * An AddressList keeps order and duplicates. Add and remove by index change a copy of the elements
 * and wrap it in a new value, leaving this one as it is.
 */
package org.zallalix.base.value.impl.memory;

import org.zallalix.base.XAddress;
import org.zallalix.base.value.ValueType;
import org.zallalix.base.value.XAddressListValue;

/** An immutable AddressList value. */
public class MemoryAddressListValue extends MemoryCollectionValue<XAddress> implements XAddressListValue {

	private static final long serialVersionUID = 1L;

	public MemoryAddressListValue(Iterable<XAddress> elements) {
		super(ValueType.AddressList, elements);
	}

	@Override
	public XAddressListValue add(int index, XAddress entry) {
		// An index outside 0..size makes the list copy throw IndexOutOfBoundsException.
		return new MemoryAddressListValue(withAdded(index, entry));
	}

	@Override
	public XAddressListValue remove(int index) {
		return new MemoryAddressListValue(withRemoved(index));
	}

}
