/*
 * Callbacks for key-down, key-up and key-press browser events.
 */
package com.valtevex.common.client.view.forms.utils;

import com.google.gwt.user.client.Event;

public interface IHandleAllKeyEvents {

	void onKeyDown(Event event);

	void onKeyUp(Event event);

	void onKeyPressed(Event event);
}
