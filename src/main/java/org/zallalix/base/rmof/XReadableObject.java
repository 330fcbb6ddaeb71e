package org.zallalix.base.rmof;

import org.zallalix.base.IHasXId;
import org.zallalix.base.XAddress;
import org.zallalix.base.XId;
import org.zallalix.base.XType;

/** An object: a set of fields; iterates over its field ids. */
public interface XReadableObject extends IHasXId, Iterable<XId> {

	XAddress getAddress();

	XType getType();

	/** @return the field or null */
	XReadableField getField(XId fieldId);

	boolean hasField(XId fieldId);

	boolean isEmpty();

	long getRevisionNumber();

}
