package org.zallalix.base.rmof;

import org.zallalix.base.IHasXId;
import org.zallalix.base.XAddress;
import org.zallalix.base.value.XValue;

/** A field of an object; its value may be null. */
public interface XReadableField extends IHasXId {

	XAddress getAddress();

	XValue getValue();

	long getRevisionNumber();

}
