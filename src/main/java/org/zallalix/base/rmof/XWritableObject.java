package org.zallalix.base.rmof;

import org.zallalix.base.XId;

/** An object whose fields can be created and removed. */
public interface XWritableObject extends XReadableObject {

	@Override
	XWritableField getField(XId fieldId);

	/** @return the new field, or the existing one with this id */
	XWritableField createField(XId fieldId);

	/** @return true if there was such a field */
	boolean removeField(XId fieldId);

}
