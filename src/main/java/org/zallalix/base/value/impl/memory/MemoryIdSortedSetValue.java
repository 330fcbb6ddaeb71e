/*
 * An IdSortedSet drops duplicate ids and sorts by compareTo, which for RefId is plain string
 * order, e.g. "B" comes before "a" because upper-case letters sort first. Add appends to a copy
 * and the constructor re-sorts it.
 */
package org.zallalix.base.value.impl.memory;

import org.zallalix.base.XId;
import org.zallalix.base.value.ValueType;
import org.zallalix.base.value.XIdSortedSetValue;

/** An immutable IdSortedSet value. */
public class MemoryIdSortedSetValue extends MemoryCollectionValue<XId> implements XIdSortedSetValue {

	private static final long serialVersionUID = 1L;

	public MemoryIdSortedSetValue(Iterable<XId> elements) {
		super(ValueType.IdSortedSet, elements);
	}

	@Override
	public XIdSortedSetValue add(XId entry) {
		return new MemoryIdSortedSetValue(withAdded(entry));
	}

	@Override
	public XIdSortedSetValue remove(XId entry) {
		return new MemoryIdSortedSetValue(withRemoved(entry));
	}

}
