/*
 * Shows suggestions as a popup list of clickable items under the manager's text box and tracks one
 * highlighted item. showSuggestions rebuilds the item list and a parallel list of suggestions, so
 * a widget's index is the index of its suggestion; an optional trailing 'more' line comes after
 * them and is never highlighted. The up and down moves and getCurrentSelection act only while the
 * popup shows.
 */
package com.valtevex.common.client.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.SuggestOracle;
import com.valtevex.common.client.view.forms.suggestion.ISuggestionDisplay;
import com.valtevex.common.client.view.forms.suggestion.impl.SuggestionManager;
import com.valtevex.common.client.view.resources.CommonResourceBundle;
import com.valtevex.common.client.view.resources.Css;

/**
 * Shows suggestions in a popup list under the text box, styled as a typeahead dropdown of
 * {@link CommonResourceBundle}. A click picks a suggestion; a last line tells of more suggestions.
 */
public class SuggestionDisplay implements ISuggestionDisplay {

	private final Css css = CommonResourceBundle.INSTANCE.css();
	/**
	 * Auto-hide, not modal: a click outside closes the list.
	 */
	private final PopupPanel popup = new PopupPanel(true, false);
	private final FlowPanel list = new FlowPanel();
	private final List<SuggestOracle.Suggestion> suggestions = new ArrayList<SuggestOracle.Suggestion>();
	/** index of the highlighted suggestion, -1 for none */
	private int selected = -1;

	public SuggestionDisplay() {
		this.css.ensureInjected();
		this.list.setStyleName(this.css.dropdownMenu());
		this.list.addStyleName(this.css.typeahead());
		this.popup.setWidget(this.list);
	}

	@Override
	public void showSuggestions(SuggestionManager suggestionManager,
	        Collection<? extends SuggestOracle.Suggestion> suggestions, boolean autoSelect,
	        final SuggestionManager.SuggestionCallback callback, boolean hasMoreSuggestions, int moreSuggestionsCount) {
		// Everything is reset first, so the old highlight index never points into the new list.
		this.list.clear();
		this.suggestions.clear();
		this.selected = -1;
		// Nothing to show closes the popup instead of showing it empty.
		if (suggestions.isEmpty()) {
			hideSuggestions();
			return;
		}
		// When the oracle says display strings are HTML they are set as markup, else as plain
		// text.
		boolean html = suggestionManager.getSuggestOracle().isDisplayStringHTML();
		for (final SuggestOracle.Suggestion s : suggestions) {
			HTML item = new HTML();
			if (html) {
				item.setHTML(s.getDisplayString());
			} else {
				item.setText(s.getDisplayString());
			}
			item.addClickHandler(new ClickHandler() {

				@Override
				public void onClick(ClickEvent event) {
					callback.onSuggestionSelected(s);
				}
			});
			this.list.add(item);
			this.suggestions.add(s);
		}
		if (hasMoreSuggestions) {
			// For example a count of 5 reads '+ 5 more', a count of 0 or less reads 'more ...'.
			HTML more = new HTML(moreSuggestionsCount > 0 ? "+ " + moreSuggestionsCount + " more" : "more ...");
			more.setStyleName(this.css.disabled());
			this.list.add(more);
		}
		select(autoSelect ? 0 : -1);
		this.popup.showRelativeTo(suggestionManager.getTextBoxBase());
	}

	private void select(int index) {
		// The old item loses the active style before the new one gets it, so at most one is
		// marked.
		if (this.selected >= 0) {
			this.list.getWidget(this.selected).removeStyleName(this.css.active());
		}
		this.selected = index;
		if (index >= 0) {
			this.list.getWidget(index).addStyleName(this.css.active());
		}
	}

	@Override
	public SuggestOracle.Suggestion getCurrentSelection() {
		// null while the popup is hidden, even though the index is kept after hiding.
		return this.popup.isShowing() && this.selected >= 0 ? this.suggestions.get(this.selected) : null;
	}

	@Override
	public void moveSelectionUp() {
		if (this.popup.isShowing() && this.selected > 0) {
			select(this.selected - 1);
		}
	}

	@Override
	public void moveSelectionDown() {
		// From -1 a down highlights the first; with 3 suggestions index 2 stays, so the 'more'
		// line is never reached.
		if (this.popup.isShowing() && this.selected < this.suggestions.size() - 1) {
			select(this.selected + 1);
		}
	}

	@Override
	public void hideSuggestions() {
		this.popup.hide();
	}

}
