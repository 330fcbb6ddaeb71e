/*
 * Single-method callback receiving the one event that closes each transaction.
 */
package org.zallalix.core.change;

import org.zallalix.base.change.XTransactionEvent;

/** Receives {@link XTransactionEvent}s. */
public interface XTransactionEventListener {

	void onChangeEvent(XTransactionEvent event);

}
