/*
 * Drives a suggestion popup for a text box: a changed value in the box triggers a query to a
 * SuggestOracle, whose asynchronous answer is handed to an ISuggestionDisplay together with a
 * selection callback. Key-down events move the highlighted entry or commit it, and blur hides the
 * popup after a delay. Committing writes the suggestion's replacement string into the box, hides
 * the display and fires a SelectionEvent through a lazily created HandlerManager, while show and
 * hide events go through the application event bus with the text box as source. The constructor
 * registers nothing on the box, so callers must route onBrowserEvent and onValueChange here.
 */
package com.valtevex.common.client.view.forms.suggestion.impl;

import com.valtevex.common.client.ClientApp;
import com.valtevex.common.client.util.SuggestionDisplay;
import com.valtevex.common.client.view.forms.impl.IKeyboardAndValueEventHandler;
import com.valtevex.common.client.view.forms.suggestion.HasHideSuggestionHandlers;
import com.valtevex.common.client.view.forms.suggestion.HasShowSuggestionHandlers;
import com.valtevex.common.client.view.forms.suggestion.HideSuggestionEvent;
import com.valtevex.common.client.view.forms.suggestion.HideSuggestionHandler;
import com.valtevex.common.client.view.forms.suggestion.ISuggestionDisplay;
import com.valtevex.common.client.view.forms.suggestion.ShowSuggestionEvent;
import com.valtevex.common.client.view.forms.suggestion.ShowSuggestionHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.logical.shared.HasSelectionHandlers;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.SuggestOracle;
import com.google.gwt.user.client.ui.SuggestOracle.Callback;
import com.google.gwt.user.client.ui.SuggestOracle.Request;
import com.google.gwt.user.client.ui.SuggestOracle.Suggestion;
import com.google.gwt.user.client.ui.TextBoxBase;

import java.util.Collection;

import org.zallalix.annotations.LicenseApache;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

@LicenseApache(project = "SuggestBox", copyright = "Copyright 2009 Google Inc.")
public class SuggestionManager implements HasSelectionHandlers<Suggestion>, HasEnabled,
		HasShowSuggestionHandlers, HasHideSuggestionHandlers, IKeyboardAndValueEventHandler {

	private static Logger log = LoggerFactory.getLogger(SuggestionManager.class);

	private final TextBoxBase textboxbase;

	public int getLimit() {
		return this.limit;
	}

	public SuggestOracle getSuggestOracle() {
		return this.oracle;
	}

	public boolean isAutoSelectEnabled() {
		return this.selectsFirstItem;
	}

	public void setAutoSelectEnabled(final boolean selectsFirstItem) {
		this.selectsFirstItem = selectsFirstItem;
	}

	public void setLimit(final int limit) {
		this.limit = limit;
	}

	/**
	 * Sent as the maximum count in every Request built by showSuggestions.
	 */
	private int limit = 20;

	/**
	 * Passed to the display on each response to say whether the first entry starts highlighted.
	 */
	private boolean selectsFirstItem = true;

	private final SuggestOracle oracle;

	/**
	 * Last text that was queried or committed; it starts as null, so the first value change always
	 * queries.
	 */
	private String currentText;

	public SuggestionManager(final SuggestOracle oracle, final TextBoxBase textBoxBase,
			final SuggestionDisplay suggestionDisplay) {
		this.oracle = oracle;
		this.display = suggestionDisplay;
		this.textboxbase = textBoxBase;
	}

	/*
	 * The callback object that is passed to SuggestOracle when suggestions are
	 * requested.
	 */
	private final Callback callback = new Callback() {
		// A response that arrives while disabled is dropped, so the display keeps whatever it
		// showed before.
		@Override
		public void onSuggestionsReady(final com.google.gwt.user.client.ui.SuggestOracle.Request request,
				final com.google.gwt.user.client.ui.SuggestOracle.Response response) {

			/*
			 * Ignore this response if this manager is disabled.
			 */
			if (!isEnabled()) {
				return;
			}

			final Collection<? extends SuggestOracle.Suggestion> suggestions = response.getSuggestions();
			// The show event fires only for a non-empty list, but the display is still called with
			// an empty one and decides what to show.
			if (suggestions.size() > 0) {
				ShowSuggestionEvent.fire(getTextBoxBase());
			}
			SuggestionManager.this.display.showSuggestions(SuggestionManager.this, response.getSuggestions(),
					isAutoSelectEnabled(), SuggestionManager.this.suggestionCallback, response.hasMoreSuggestions(),
					response.getMoreSuggestionsCount());
		}
	};

	/**
	 * Called by the display when the user picks an entry.
	 */
	public interface SuggestionCallback {
		void onSuggestionSelected(final SuggestOracle.Suggestion suggestion);
	}

	/*
	 * Listens for selections from the SuggestionMenu that pops up during the
	 * display of the SuggestBox.
	 */
	private final SuggestionCallback suggestionCallback = new SuggestionCallback() {
		@Override
		public void onSuggestionSelected(final SuggestOracle.Suggestion suggestion) {
			// Picking an entry in the display commits it exactly as Enter or Tab would.
			setNewSelection(suggestion);
		}
	};

	private final ISuggestionDisplay display;
	/**
	 * Checked only when a response arrives; key handling and queries go on while disabled.
	 */
	private boolean enabled = true;
	/**
	 * Stays null until the first selection handler is added or an event is fired.
	 */
	private HandlerManager handlerManager;

	/**
	 * A null query throws a NullPointerException on the length check.
	 */
	public void showSuggestions(final String query) {
		log.trace("Show suggestions for '" + query + "'");

		assert this.oracle != null;

		// An empty query asks for default suggestions with a null query text, e.g. "" becomes
		// Request(null, 20) with the default limit.
		if (query.length() == 0) {
			final Request request = new Request(null, this.limit);
			this.oracle.requestDefaultSuggestions(request, this.callback);
		} else {
			final Request request = new Request(query, this.limit);
			this.oracle.requestSuggestions(request, this.callback);
		}
	}

	/* Fires a Suggestion event. */
	private void fireSuggestionEvent(final SuggestOracle.Suggestion selectedSuggestion) {
		SelectionEvent.fire(this, selectedSuggestion);

	}

	/*
	 * If the text has been modified since the last query, show suggestions for
	 * the new text.
	 */
	private void refreshSuggestions(final String text) {
		// Repeated value changes with the same text, e.g. "ab" twice, send only one query.
		if (text.equals(this.currentText)) {
			return;
		}

		this.currentText = text;

		showSuggestions(text);
	}

	/**
	 * Replaces keyword in SuggestBox with suggestion and fires events.
	 */
	private void setNewSelection(final SuggestOracle.Suggestion curSuggestion) {
		assert curSuggestion != null : "suggestion cannot be null";
		// Storing the replacement first means a later value change carrying this same text does
		// not query again.
		this.currentText = curSuggestion.getReplacementString();
		this.textboxbase.setText(this.currentText);
		// The display is hidden before selection handlers run, so they see it closed.
		hideSuggestions();
		fireSuggestionEvent(curSuggestion);
	}

	@Override
	public void fireEvent(final GwtEvent<?> event) {
		ensureHandlers().fireEvent(event);
	}

	@Override
	public boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Adds a {@link SelectionEvent} handler
	 * 
	 * @param handler
	 *            a {@link SelectionHandler} instance
	 * @return a {@link HandlerRegistration} instance, can be used to unregister
	 *         the handler
	 */
	@Override
	public HandlerRegistration addSelectionHandler(final SelectionHandler<Suggestion> handler) {
		return ensureHandlers().addHandler(SelectionEvent.getType(), handler);
	}

	/**
	 * Create the {@link HandlerManager}.
	 */
	protected HandlerManager createHandlerManager() {
		// The manager is the source, so selection handlers receive it from event.getSource().
		return new HandlerManager(this);
	}

	HandlerManager ensureHandlers() {
		if (this.handlerManager == null) {
			return this.handlerManager = createHandlerManager();
		} else {
			return this.handlerManager;
		}
	}

	public TextBoxBase getTextBoxBase() {
		return this.textboxbase;
	}

	/**
	 * Unlike a commit, this neither updates currentText nor fires a SelectionEvent, so a later
	 * value change with the same text still queries.
	 */
	public void fireSuggestionActivated(final Suggestion s) {
		hideSuggestions();
		this.textboxbase.setText(s.getReplacementString());
	}

	@Override
	public com.google.web.bindery.event.shared.HandlerRegistration addShowSuggestionHandler(
			final ShowSuggestionHandler handler) {
		// Registered against the text box, the same object passed to ShowSuggestionEvent.fire when
		// results arrive.
		return ClientApp.getEventBus().addHandlerToSource(ShowSuggestionEvent.TYPE, getTextBoxBase(),
				handler);
	}

	@Override
	public com.google.web.bindery.event.shared.HandlerRegistration addHideSuggestionHandler(
			final HideSuggestionHandler handler) {
		return ClientApp.getEventBus().addHandlerToSource(HideSuggestionEvent.TYPE, getTextBoxBase(),
				handler);
	}

	@Override
	public void onBrowserEvent(final Event event) {
		// Only key-down and blur are handled; other event types are ignored.
		switch (event.getTypeInt()) {
		case Event.ONKEYDOWN:
			switch (event.getKeyCode()) {
			// Enter and Tab commit the highlighted entry; with none highlighted they only close
			// the popup.
			case KeyCodes.KEY_ENTER:
			case KeyCodes.KEY_TAB:
				final SuggestOracle.Suggestion suggestion = this.display.getCurrentSelection();
				if (suggestion == null) {
					hideSuggestions();
				} else {
					setNewSelection(suggestion);
				}
				break;
			case KeyCodes.KEY_UP:
				this.display.moveSelectionUp();
				break;
			case KeyCodes.KEY_DOWN:
				this.display.moveSelectionDown();
				break;
			}
			break;
		case Event.ONBLUR:
			if (event.getTypeInt() == Event.ONBLUR) {
				// Each blur schedules its own timer and none is cancelled, so every blur hides the
				// popup 150 ms later.
				final Timer timer = new Timer() {

					@Override
					public void run() {
						SuggestionManager.this.hideSuggestions();
					}
				};
				/* hide the suggestions after a small delay */
				timer.schedule(150);
			}
		}
	}

	private void hideSuggestions() {
		// The hide event fires on every call, even if no suggestions were showing.
		HideSuggestionEvent.fire(this.textboxbase);
		this.display.hideSuggestions();
	}

	@Override
	public void onValueChange(final ValueChangeEvent<String> event) {
		refreshSuggestions(event.getValue());
	}

	public void reset() {
		hideSuggestions();
	}
}
