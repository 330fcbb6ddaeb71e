package org.zallalix.base.rmof;

import org.zallalix.base.XId;

/** A stored object whose fields can be changed; {@link #write()} stores them. */
public interface XStateWritableObject extends XStateReadableObject {

	@Override
	XStateWritableField getField(XId fieldId);

	XStateWritableField createField(XId fieldId);

	/** @return true if there was such a field */
	boolean removeField(XId fieldId);

	void write();

}
