package org.zallalix.base.change;

import org.zallalix.base.XAddress;
import org.zallalix.base.XId;

/**
 * A change that happened to a model.
 */
public interface XEvent {

	ChangeType getChangeType();

	/** @return the address of the added, removed or changed entity (the model for transactions) */
	XAddress getChangedEntity();

	XId getActor();

	/** @return the revision number of the model after the change */
	long getRevisionNumber();

	/** @return true if the event is part of a transaction, which is reported by its own event */
	boolean inTransaction();

}
