package org.zallalix.base.change;

import org.zallalix.base.XId;

/** An object was added to or removed from a model. */
public interface XModelEvent extends XEvent {

	XId getObjectId();

}
