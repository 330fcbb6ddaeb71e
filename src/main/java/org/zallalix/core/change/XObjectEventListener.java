/*
 * Single-method callback through which each object change event is delivered.
 */
package org.zallalix.core.change;

import org.zallalix.base.change.XObjectEvent;

/** Receives {@link XObjectEvent}s. */
public interface XObjectEventListener {

	void onChangeEvent(XObjectEvent event);

}
