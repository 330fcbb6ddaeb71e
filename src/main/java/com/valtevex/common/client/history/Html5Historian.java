/*
 * Connects GWT place history to the HTML5 history API, using the URL path rather than the hash
 * fragment as the token. newItem pushes or replaces the path and may fire a ValueChangeEvent, and
 * a browser popstate fires the same event. Both go through a private SimpleEventBus that
 * addValueChangeHandler and fireEvent share. As a mapper it turns every token into Place.NOWHERE
 * and every place into the current path token.
 */
package com.valtevex.common.client.history;

import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceHistoryHandler;
import com.google.gwt.place.shared.PlaceHistoryMapper;
import com.google.gwt.user.client.Window;

import org.zallalix.annotations.LicenseApache;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

@LicenseApache(copyright = "Copyright 2012 Sam Placeholder <sam@mail.example>")
public class Html5Historian
        implements PlaceHistoryHandler.Historian, PlaceHistoryMapper, HasValueChangeHandlers<String> {

	private static final Logger log =
	        LoggerFactory.getLogger(Html5Historian.class);

	/**
	 * ValueChangeEvent.fire(this, ...) ends up in fireEvent, so only handlers added to this bus
	 * receive the events.
	 */
	private final SimpleEventBus handlers = new SimpleEventBus();

	public Html5Historian() {
		// Each instance adds its own popstate listener to the window.
		initEvent();
		log.debug("Initialized.");
	}

	@Override
	public HandlerRegistration addValueChangeHandler(
	        ValueChangeHandler<String> valueChangeHandler) {
		return handlers.addHandler(ValueChangeEvent.getType(), valueChangeHandler);
	}

	private native String decodeFragment(String fragment) /*-{
		return fragment.replace(/%23/g, '#');
	}-*/;

	private native String encodeFragment(String token) /*-{
		return token.replace('#', /%23/g);
	}-*/;

	@Override
	public void newItem(String token, boolean issueEvent) {
		log.debug("new Item");
		// A token equal to the current path changes nothing and fires nothing: with path "/a",
		// newItem("/a", true) returns here.
		if (getToken().equals(token)) {
			return;
		}
		// True adds a history entry; false overwrites the current one, so going back skips it.
		if (issueEvent) {
			pushState(token);
		} else {
			replaceState(token);
		}
		// The event value is the path read back after the state change, not the raw token.
		if (issueEvent)
			ValueChangeEvent.fire(this, getToken());
	}

	@Override
	public void fireEvent(GwtEvent<?> event) {
		handlers.fireEvent(event);
	}

	/**
	 * $entry runs the callback through GWT's entry-point wrapper, so uncaught exceptions reach
	 * GWT's handler.
	 */
	private native void initEvent() /*-{
		var self = this;
		$wnd.addEventListener('popstate', $entry(function() {
			self.@com.valtevex.common.client.history.Html5Historian::onPopState()();
		}));
	}-*/;

	private void onPopState() {
		// Fire on every pop-state event.
		ValueChangeEvent.fire(this, getToken());
	}

	private native void pushState(String token)/*-{
		$wnd.history.pushState({}, '', token);
	}-*/;

	private native void replaceState(String token)/*-{
		$wnd.history.replaceState({}, '', token);
	}-*/;

	@Override
	public Place getPlace(String token) {
		return Place.NOWHERE;
	}

	@Override
	public String getToken(Place place) {
		return getToken();
	}

	public String getToken() {
		// Every "%23" in the path becomes '#'.
		return decodeFragment(Window.Location.getPath());
	}
}
