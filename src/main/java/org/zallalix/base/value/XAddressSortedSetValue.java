package org.zallalix.base.value;

import org.zallalix.base.XAddress;

/** An immutable set that iterates in sort order; changes return a new value. */
public interface XAddressSortedSetValue extends XAddressSetValue {

	@Override
	XAddressSortedSetValue add(XAddress entry);

	@Override
	XAddressSortedSetValue remove(XAddress entry);

}
