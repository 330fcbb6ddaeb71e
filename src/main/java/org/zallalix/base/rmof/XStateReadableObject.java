package org.zallalix.base.rmof;

import org.zallalix.base.IHasXId;
import org.zallalix.base.XAddress;
import org.zallalix.base.XId;
import org.zallalix.base.XType;

/** An object as stored by a persistence layer; iterates over its field ids. */
public interface XStateReadableObject extends IHasXId, Iterable<XId> {

	XAddress getAddress();

	XType getType();

	/** @return the field or null */
	XStateReadableField getField(XId fieldId);

	boolean hasField(XId fieldId);

	boolean isEmpty();

	/** Loads the stored state. */
	void read();

}
