package org.zallalix.base.change;

import org.zallalix.base.XAddress;
import org.zallalix.base.rmof.XWritableModel;

/**
 * A batch of changes to one model or object, to be executed together.
 */
public interface XTransaction {

	/** @return the address of the model or object the changes belong to */
	XAddress getTarget();

	/** @return the number of changes */
	int size();

	/**
	 * Applies the changes in order: objects and fields are created or removed and field values
	 * set. Objects are found by the object id of each change.
	 */
	void applyTo(XWritableModel model);

}
