/*
 * Checks client event delivery: a URL event reaches its handler on a plain bus, validation
 * handlers on the application bus hear only their own source, and hover events reach a handler
 * only when the hover state changes. Small stub classes supply the inputs and hoverables,
 * returning null or empty values.
 */
package com.valtevex.common.client;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gwt.user.client.ui.TextBoxBase;
import com.google.gwt.user.client.ui.Widget;
import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.HandlerRegistration;
import com.google.web.bindery.event.shared.SimpleEventBus;
import com.valtevex.common.client.history.UrlEvent;
import com.valtevex.common.client.view.forms.IHtml5TextInput;
import com.valtevex.common.client.view.forms.validation.*;
import com.valtevex.common.client.view.hover.*;
import com.valtevex.common.shared.util.CommonAppState.Is;

import org.junit.Test;

public class ClientEventsTest {

	final List<Object> seen = new ArrayList<Object>();

	static class Input implements IHtml5TextInput {
		public TextBoxBase getTextBoxBase() { return null; }
		public String getText() { return ""; }
	}

	/**
	 * Stores the last hover state through the getter and setter that HasHoverHandlers requires;
	 * the expected output depends on that state being kept between firings.
	 */
	static class Hoverable implements HasHoverHandlers {
		Is last;
		public Widget asWidget() { return null; }
		public HandlerRegistration addHoverHandler(HoverHandler h) { return HoverEvent.addHandler(this, h); }
		public Is getLastHoverFired() { return this.last; }
		public void setLastHoverFired(Is hoverState) { this.last = hoverState; }
	}

	@Test
	public void urlValidationAndHoverEvents() {
		SimpleEventBus bus = new SimpleEventBus();
		bus.addHandler(UrlEvent.getType(), e -> this.seen.add(e.getUrl()));
		bus.fireEvent(new UrlEvent("http://h/p?x=1"));
		Input a = new Input(), b = new Input();
		EventBus app = ClientApp.getEventBus();
		app.addHandlerToSource(ValidationEvent.TYPE, a, e -> this.seen.add(e.getSource()));
		app.addHandlerToSource(InvalidationEvent.TYPE, a, e -> this.seen.add("invalid"));
		// Fired from b, so neither handler registered for a receives it and nothing is recorded.
		app.fireEventFromSource(new ValidationEvent(b), b);
		app.fireEventFromSource(new InvalidationEvent(a), a);
		app.fireEventFromSource(new ValidationEvent(a), a);
		// Expected order: the URL, then "invalid" from a's invalidation, then a itself from its
		// own validation event.
		assertEquals(Arrays.asList("http://h/p?x=1", "invalid", a), this.seen);
		this.seen.clear();
		// repeated hover starts and ends are dropped
		Hoverable h = new Hoverable();
		h.addHoverHandler(e -> this.seen.add(e.isHoverStart()));
		HoverEvent.fireHoverEndFromSource(h, null);
		HoverEvent.fireHoverStartFromSource(h, null);
		HoverEvent.fireHoverStartFromSource(h, null);
		HoverEvent.fireHoverEndFromSource(h, null);
		HoverEvent.fireHoverEndFromSource(h, null);
		// Trace: the first end gives false, the first start true, the repeated start is dropped,
		// the next end gives false, and the repeated end is dropped.
		assertEquals("[false, true, false]", this.seen.toString());
	}

}
