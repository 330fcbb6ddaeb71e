package com.valtevex.common.client.view.forms.suggestion;

import com.valtevex.common.client.ClientApp;
import com.google.web.bindery.event.shared.Event;

/**
 * The suggestions of a text box are hidden; fired on the app's event bus with the text box as source.
 */
public class HideSuggestionEvent extends Event<HideSuggestionHandler> {

	public static final Type<HideSuggestionHandler> TYPE = new Type<HideSuggestionHandler>();

	/**
	 * @param source the text box, not null
	 */
	public static void fire(Object source) {
		ClientApp.getEventBus().fireEventFromSource(new HideSuggestionEvent(), source);
	}

	@Override
	public Type<HideSuggestionHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(HideSuggestionHandler handler) {
		handler.onHideSuggestion(this);
	}

}
