package org.zallalix.base.rmof;

import org.zallalix.base.IHasXId;
import org.zallalix.base.XAddress;
import org.zallalix.base.XId;

/** A model: a set of objects; iterates over its object ids. */
public interface XReadableModel extends IHasXId, Iterable<XId> {

	XAddress getAddress();

	/** @return the object or null */
	XReadableObject getObject(XId objectId);

	boolean hasObject(XId objectId);

	long getRevisionNumber();

}
