/*
 * Debugging helpers for browser events: they make the root panel sink an event bitmask, install a
 * listener on the body element that logs each arriving event, and format events as short one-line
 * strings. startEventListening combines sinking EVENT_USED with that listener, and listenToEvents
 * and stopListenToEvents add or remove bits from the sunk set.
 */
package com.valtevex.common.client.view.forms.utils;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.EventListener;
import com.google.gwt.user.client.ui.RootPanel;

import org.zallalix.core.serialize.json.ParseNumber;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

public class EventUtil {

	private static final Logger log = LoggerFactory.getLogger(EventUtil.class);

	public static String dumpEvent(final Event e) {
		if (e == null)
			return "NULL";
		// The target's text is cut to 40 characters, then its newlines become spaces, keeping each
		// log entry short and on one line.
		String target = e.getEventTarget().toString();
		// shorten
		target = target.substring(0, Math.min(target.length(), 40));
		target = target.replaceAll("\n", " ");
		// The key code is appended only when non-zero.
		return "EVENT " + e.toString() + "." + e.getType() + ": " +
		" " + target
				+ (e.getKeyCode() != 0 ? " keycode = " + e.getKeyCode() : "");
	}

	/**
	 * Combines a hex mask with a mask parsed from a binary string.
	 */
	public static final int EVENT_ALL = 0x7f41ffd | ParseNumber.parseInt("111111111111111111111111", 2);
	public static final int EVENT_USED = 134217615;

	/**
	 * Prints the combined mask in hex and the parsed binary value.
	 */
	public static void main(final String[] args) {
		System.out.println(Integer.toHexString(EVENT_ALL));

		System.out.println(ParseNumber.parseInt("111111111111111111111111", 2));
	}

	public static void logBrowserEvent(final Event event) {
		log.info("''''' " + dumpEvent(event));
	}

	private static class AllListener implements EventListener {

		@Override
		public void onBrowserEvent(final Event event) {
			logBrowserEvent(event);
		}
	}

	/** sink the used events and log every browser event arriving at the body */
	public static void startEventListening() {
		listenToEvents(EVENT_USED);
		final Element bodyElem = RootPanel.getBodyElement();

		// add listener
		DOM.setEventListener(bodyElem, new AllListener());

		log.info("Event listening for debugging activated");
	}

	/** capture bitmask of events you like */
	public static void listenToEvents(final int eventBitsToAdd) {
		RootPanel.get().sinkEvents(eventBitsToAdd);
	}

	/** stop capturing events bitmask */
	public static void stopListenToEvents(final int eventBitsToRemove) {
		RootPanel.get().unsinkEvents(eventBitsToRemove);
	}
}
