package com.valtevex.common.client.view.forms.suggestion;

import java.util.Collection;

import com.google.gwt.user.client.ui.SuggestOracle;
import com.valtevex.common.client.view.forms.suggestion.impl.SuggestionManager;

/**
 * Shows the suggestions of a {@link SuggestionManager} and keeps which one is highlighted.
 */
public interface ISuggestionDisplay {

	/**
	 * @param suggestions may be empty
	 * @param autoSelect highlight the first suggestion
	 * @param callback to call when the user picks a suggestion
	 */
	void showSuggestions(SuggestionManager suggestionManager,
	        Collection<? extends SuggestOracle.Suggestion> suggestions, boolean autoSelect,
	        SuggestionManager.SuggestionCallback callback, boolean hasMoreSuggestions, int moreSuggestionsCount);

	/** @return the highlighted suggestion, null if none is */
	SuggestOracle.Suggestion getCurrentSelection();

	void moveSelectionUp();

	void moveSelectionDown();

	/** Also called when nothing is shown. */
	void hideSuggestions();

}
