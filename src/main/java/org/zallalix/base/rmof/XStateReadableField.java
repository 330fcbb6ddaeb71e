package org.zallalix.base.rmof;

import org.zallalix.base.IHasXId;
import org.zallalix.base.XAddress;
import org.zallalix.base.XType;
import org.zallalix.base.value.XValue;

/** A field as stored by a persistence layer. */
public interface XStateReadableField extends IHasXId {

	XAddress getAddress();

	XType getType();

	XValue getValue();

	boolean isEmpty();

}
