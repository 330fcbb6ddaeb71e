package org.zallalix.base.value;

import org.zallalix.base.XAddress;

/** An immutable list; changes return a new value. */
public interface XAddressListValue extends XCollectionValue<XAddress> {

	XAddress get(int index);

	XAddressListValue add(int index, XAddress entry);

	XAddressListValue remove(int index);

}
