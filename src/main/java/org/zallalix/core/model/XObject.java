package org.zallalix.core.model;

import org.zallalix.base.XId;
import org.zallalix.base.rmof.XWritableObject;

/** An object of an {@link XModel}. */
public interface XObject extends XWritableObject {

	@Override
	XField getField(XId fieldId);

	@Override
	XField createField(XId fieldId);

}
