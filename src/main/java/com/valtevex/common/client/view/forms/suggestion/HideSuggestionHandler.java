package com.valtevex.common.client.view.forms.suggestion;

/**
 * Told when the suggestions of a text box are hidden.
 */
public interface HideSuggestionHandler {

	void onHideSuggestion(HideSuggestionEvent event);

}
