package org.zallalix.base.rmof;

import org.zallalix.base.XId;

/** A model whose objects can be created and removed. */
public interface XWritableModel extends XReadableModel {

	@Override
	XWritableObject getObject(XId objectId);

	/** @return the new object, or the existing one with this id */
	XWritableObject createObject(XId objectId);

	/** @return true if there was such an object */
	boolean removeObject(XId objectId);

}
