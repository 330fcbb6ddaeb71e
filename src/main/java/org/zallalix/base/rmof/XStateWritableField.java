package org.zallalix.base.rmof;

import org.zallalix.base.value.XValue;

/** A stored field whose value can be set. */
public interface XStateWritableField extends XStateReadableField {

	/** @return true if something changed */
	boolean setValue(XValue value);

}
