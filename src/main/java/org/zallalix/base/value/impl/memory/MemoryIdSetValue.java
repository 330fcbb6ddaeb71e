/*
 * An IdSet holds no duplicates. Add appends the entry to a copy, and the constructor skips it if
 * an equal id is already there. Removing an absent id yields an equal set.
 */
package org.zallalix.base.value.impl.memory;

import org.zallalix.base.XId;
import org.zallalix.base.value.ValueType;
import org.zallalix.base.value.XIdSetValue;

/** An immutable IdSet value. */
public class MemoryIdSetValue extends MemoryCollectionValue<XId> implements XIdSetValue {

	private static final long serialVersionUID = 1L;

	public MemoryIdSetValue(Iterable<XId> elements) {
		super(ValueType.IdSet, elements);
	}

	@Override
	public XIdSetValue add(XId entry) {
		return new MemoryIdSetValue(withAdded(entry));
	}

	@Override
	public XIdSetValue remove(XId entry) {
		return new MemoryIdSetValue(withRemoved(entry));
	}

}
