package org.zallalix.base.rmof;

import org.zallalix.base.value.XValue;

/** A field whose value can be set. */
public interface XWritableField extends XReadableField {

	/**
	 * @param value the new value, null to clear the field
	 * @return true if the value changed
	 */
	boolean setValue(XValue value);

}
