/*
 * Lets a widget take handlers told when its suggestions are shown.
 */
package com.valtevex.common.client.view.forms.suggestion;

import com.google.web.bindery.event.shared.HandlerRegistration;

public interface HasShowSuggestionHandlers {

	HandlerRegistration addShowSuggestionHandler(ShowSuggestionHandler handler);

}
