/*
 * Single-method callback through which each field change event is delivered.
 */
package org.zallalix.core.change;

import org.zallalix.base.change.XFieldEvent;

/** Receives {@link XFieldEvent}s. */
public interface XFieldEventListener {

	void onChangeEvent(XFieldEvent event);

}
