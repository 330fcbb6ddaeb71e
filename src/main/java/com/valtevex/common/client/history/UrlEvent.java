/*
 * Carries a URL string to UrlEventHandler instances. All events share one static TYPE: getType
 * hands it out when handlers are added, and getAssociatedType returns it when an event is fired.
 */
package com.valtevex.common.client.history;

import com.google.web.bindery.event.shared.Event;

import org.zallalix.annotations.LicenseApache;

@LicenseApache(copyright = "Copyright 2011 Alex Sample")
public class UrlEvent extends Event<UrlEventHandler> {

	private static final Type<UrlEventHandler> TYPE = new Type<UrlEventHandler>();

	public static Type<UrlEventHandler> getType() {
		return TYPE;
	}

	private final String url;

	public UrlEvent(String url) {
		this.url = url;
	}

	@Override
	public com.google.web.bindery.event.shared.Event.Type<UrlEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(UrlEventHandler handler) {
		handler.onUrlEvent(this);
	}

	public String getUrl() {
		return url;
	}

}
