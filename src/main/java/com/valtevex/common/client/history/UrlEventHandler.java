/*
 * Callback that UrlEvent.dispatch calls with the fired event for each registered handler.
 */
package com.valtevex.common.client.history;

public interface UrlEventHandler {

	public void onUrlEvent(UrlEvent urlEvent);
}
