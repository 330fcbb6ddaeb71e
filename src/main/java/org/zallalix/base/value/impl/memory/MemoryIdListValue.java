/*
 * An IdList keeps order and duplicates. Add and remove by index copy the elements, change the copy
 * and wrap it in a new value.
 */
package org.zallalix.base.value.impl.memory;

import org.zallalix.base.XId;
import org.zallalix.base.value.ValueType;
import org.zallalix.base.value.XIdListValue;

/** An immutable IdList value. */
public class MemoryIdListValue extends MemoryCollectionValue<XId> implements XIdListValue {

	private static final long serialVersionUID = 1L;

	public MemoryIdListValue(Iterable<XId> elements) {
		super(ValueType.IdList, elements);
	}

	@Override
	public XIdListValue add(int index, XId entry) {
		return new MemoryIdListValue(withAdded(index, entry));
	}

	@Override
	public XIdListValue remove(int index) {
		// An index outside 0..size-1 throws IndexOutOfBoundsException.
		return new MemoryIdListValue(withRemoved(index));
	}

}
