/*
 * Drives SuggestionManager with an oracle that logs its requests and a display proxy that logs the
 * arguments of showSuggestions. One log shows how repeated, empty and post-disable input reach the
 * oracle, and how a fired selection reaches a registered handler.
 */
package com.valtevex.common.client.view.forms.suggestion.impl;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.user.client.ui.MultiWordSuggestOracle.MultiWordSuggestion;
import com.google.gwt.user.client.ui.SuggestOracle;
import com.valtevex.common.client.view.forms.suggestion.ISuggestionDisplay;

import org.junit.Test;

public class SuggestionManagerTest {

	/**
	 * Shared trace of oracle requests, display calls and selections, compared as a whole with its
	 * toString form.
	 */
	final List<Object> log = new ArrayList<Object>();

	/**
	 * Answers every query with an empty response but a more-suggestions count of 3, so the display
	 * call shows how that count is passed on.
	 */
	final SuggestOracle oracle = new SuggestOracle() {
		public void requestSuggestions(Request request, Callback callback) {
			log.add("query " + request.getQuery() + " " + request.getLimit());
			Response response = new Response(Collections.<Suggestion> emptyList());
			response.setMoreSuggestionsCount(3);
			callback.onSuggestionsReady(request, response);
		}

		// Only logs the request; it never calls back, so no display call follows an empty query.
		public void requestDefaultSuggestions(Request request, Callback callback) {
			log.add("default " + request.getQuery());
		}
	};

	@Test
	public void queryAndSelection() throws Exception {
		// The text box and the other argument are null; the test reaches the manager only through
		// onValueChange, setEnabled and selection events.
		SuggestionManager m = new SuggestionManager(this.oracle, null, null);
		// the real display and text box need a browser
		Field display = SuggestionManager.class.getDeclaredField("display");
		display.setAccessible(true);
		// Replaces the private display with a proxy that returns null for every method and logs
		// only showSuggestions.
		display.set(m, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ISuggestionDisplay.class },
		        (p, method, a) -> {
			        if (method.getName().equals("showSuggestions")) {
				        // Logs the number of suggestions and arguments 2, 4 and 5 of the call.
				        this.log.add("show " + ((Collection<?>) a[1]).size() + " " + a[2] + " " + a[4] + " " + a[5]);
			        }
			        return null;
		        }));
		m.setAutoSelectEnabled(false);
		m.onValueChange(new ValueChangeEvent<String>("ap") {});
		// The same text a second time adds nothing to the log.
		m.onValueChange(new ValueChangeEvent<String>("ap") {});
		// Empty text goes to requestDefaultSuggestions, whose request carries a null query.
		m.onValueChange(new ValueChangeEvent<String>("") {});
		m.setEnabled(false);
		m.onValueChange(new ValueChangeEvent<String>("b") {});
		// Trace: "ap" is queried with limit 20; the display gets 0 suggestions, false, true and
		// the count 3; the empty text asks for defaults; after setEnabled(false), "b" is still
		// queried with limit 20.
		assertEquals("[query ap 20, show 0 false true 3, default null, query b 20]", this.log.toString());
		m.addSelectionHandler(e -> this.log.add(e.getSelectedItem().getReplacementString()));
		SelectionEvent.fire(m, new MultiWordSuggestion("apple", "<b>a</b>pple"));
		// Index 4 is the entry after the four above: the replacement string of the selected
		// suggestion.
		assertEquals("apple", this.log.get(4));
	}

}
