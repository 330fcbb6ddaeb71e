package org.zallalix.base.change;

import org.zallalix.base.XId;

/** A field was added to or removed from an object. */
public interface XObjectEvent extends XEvent {

	XId getObjectId();

	XId getFieldId();

}
