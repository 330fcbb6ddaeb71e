package com.valtevex.common.client.history;

import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.HandlerRegistration;
import com.google.web.bindery.event.shared.SimpleEventBus;

import org.zallalix.annotations.LicenseApache;

@LicenseApache(copyright = "Copyright 2011 Alex Sample")
@Deprecated
public class HistoryHandler {

	/**
	 * This bus is private, so UrlEvents reach only handlers added through addUrlEventHandler.
	 */
	private final EventBus eventBus = new SimpleEventBus();

	public HistoryHandler() {
		bind();
	}

	/**
	 * This listens for popstate on the parent window but reports this window's full href.
	 */
	private native void bind()/*-{
		var self = this;
		$wnd.parent.addEventListener("popstate",
				function(e) {
					self.@com.valtevex.common.client.history.HistoryHandler::onUrlEvent(Ljava/lang/String;)($wnd.location.href);
				});
	}-*/;

	protected void onUrlEvent(String url) {
		eventBus.fireEvent(new UrlEvent(url));
	}

	public native void forward()/*-{
		return $wnd.history.forward();
	}-*/;

	public native void back()/*-{
		return $wnd.history.back();
	}-*/;

	public native void go(int distance)/*-{
		return $wnd.history.go(distance);
	}-*/;

	/**
	 * Returns the number of entries in the session history, not the distance to the current entry.
	 */
	public native int length()/*-{
		return $wnd.history.length;
	}-*/;

	public native void pushState(String state, String title, String url)/*-{
		return $wnd.history.pushState(state, title, url);
	}-*/;

	public native void replaceState(String state, String title, String url)/*-{
		return $wnd.history.replaceState(state, title, url);
	}-*/;

	public HandlerRegistration addUrlEventHandler(UrlEventHandler handler) {
		return eventBus.addHandler(UrlEvent.getType(), handler);
	}

	/* may useful for #blabla which is supported by History */
	protected native String decodeFragment(String fragment)
	/*-{
		return decodeURIComponent(fragment.replace(/%23/g, '#'));
	}-*/;

	protected native String encodeFragment(String fragment)
	/*-{
		return encodeURIComponent(fragment).replace('#', /%23/g);
	}-*/;

}
