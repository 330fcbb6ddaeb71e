package com.valtevex.common.client;

import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.SimpleEventBus;

/**
 * Holds the one event bus of the app. Hover, validation and suggestion events are fired on it with
 * their widget as source.
 */
public class ClientApp {

	private static final EventBus eventBus = new SimpleEventBus();

	/**
	 * @return the same bus on every call
	 */
	public static EventBus getEventBus() {
		return eventBus;
	}

}
