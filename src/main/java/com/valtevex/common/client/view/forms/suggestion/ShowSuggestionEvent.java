package com.valtevex.common.client.view.forms.suggestion;

import com.valtevex.common.client.ClientApp;
import com.google.web.bindery.event.shared.Event;

/**
 * The suggestions of a text box are shown; fired on the app's event bus with the text box as source.
 */
public class ShowSuggestionEvent extends Event<ShowSuggestionHandler> {

	public static final Type<ShowSuggestionHandler> TYPE = new Type<ShowSuggestionHandler>();

	/**
	 * @param source the text box, not null
	 */
	public static void fire(Object source) {
		ClientApp.getEventBus().fireEventFromSource(new ShowSuggestionEvent(), source);
	}

	@Override
	public Type<ShowSuggestionHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(ShowSuggestionHandler handler) {
		handler.onShowSuggestion(this);
	}

}
