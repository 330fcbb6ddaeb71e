package org.zallalix.core.model;

import org.zallalix.base.XId;
import org.zallalix.base.change.XTransaction;
import org.zallalix.base.rmof.XWritableModel;
import org.zallalix.core.change.XFieldEventListener;
import org.zallalix.core.change.XModelEventListener;
import org.zallalix.core.change.XObjectEventListener;
import org.zallalix.core.change.XTransactionEventListener;

/**
 * A model that reports every change to its listeners. Each change, or each transaction, gives the
 * model a new revision number, which the changed objects and fields take over.
 */
public interface XModel extends XWritableModel {

	@Override
	XObject getObject(XId objectId);

	@Override
	XObject createObject(XId objectId);

	void addListenerForModelEvents(XModelEventListener listener);

	void addListenerForObjectEvents(XObjectEventListener listener);

	void addListenerForFieldEvents(XFieldEventListener listener);

	void addListenerForTransactionEvents(XTransactionEventListener listener);

	/**
	 * Applies the transaction. Its events are fired with inTransaction() true and followed by one
	 * transaction event.
	 * 
	 * @return the revision number after the transaction
	 */
	long executeTransaction(XTransaction transaction);

}
