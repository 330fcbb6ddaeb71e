package org.zallalix.base.value;

import org.zallalix.base.XId;

/** An immutable set that iterates in sort order; changes return a new value. */
public interface XIdSortedSetValue extends XIdSetValue {

	@Override
	XIdSortedSetValue add(XId entry);

	@Override
	XIdSortedSetValue remove(XId entry);

}
