/*
 * Single-method callback through which each model change event is delivered.
 */
package org.zallalix.core.change;

import org.zallalix.base.change.XModelEvent;

/** Receives {@link XModelEvent}s. */
public interface XModelEventListener {

	void onChangeEvent(XModelEvent event);

}
