package org.zallalix.base.change;

import java.util.List;

/** A transaction was executed; holds the events of its changes in order. */
public interface XTransactionEvent extends XEvent {

	List<XEvent> getEvents();

}
