package org.zallalix.base.change;

import org.zallalix.base.XId;
import org.zallalix.base.value.XValue;

/** The value of a field was added (old value null), removed (new value null) or changed. */
public interface XFieldEvent extends XEvent {

	XId getObjectId();

	XId getFieldId();

	XValue getOldValue();

	XValue getNewValue();

}
