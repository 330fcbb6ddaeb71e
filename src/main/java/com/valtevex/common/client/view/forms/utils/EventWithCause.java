/*
 * Base for bus events that keep the browser event which caused them, with a getSource typed to the
 * expected source class.
 */
package com.valtevex.common.client.view.forms.utils;

import com.google.web.bindery.event.shared.Event;

public abstract class EventWithCause<S, H> extends Event<H> {

	private final com.google.gwt.user.client.Event cause;

	public EventWithCause(final S source, final com.google.gwt.user.client.Event cause) {
		super();
		this.cause = cause;
	}

	public com.google.gwt.user.client.Event getCause() {
		return this.cause;
	}

	/**
	 * Type safe variant of {@link Event#getSource()}, which returns Object.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public S getSource() {
		// The unchecked cast only fails later, at the caller, if the bus source is not an S.
		return (S) super.getSource();
	}

}
