package org.zallalix.base.value;

import org.zallalix.base.XAddress;

/** An immutable set; changes return a new value. */
public interface XAddressSetValue extends XCollectionValue<XAddress> {

	XAddressSetValue add(XAddress entry);

	XAddressSetValue remove(XAddress entry);

}
