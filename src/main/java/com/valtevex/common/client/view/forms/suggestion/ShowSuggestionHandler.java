package com.valtevex.common.client.view.forms.suggestion;

/**
 * Told when the suggestions of a text box are shown.
 */
public interface ShowSuggestionHandler {

	void onShowSuggestion(ShowSuggestionEvent event);

}
