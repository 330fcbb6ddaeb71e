/*
 * Lets a widget take handlers told when its suggestions are hidden.
 */
package com.valtevex.common.client.view.forms.suggestion;

import com.google.web.bindery.event.shared.HandlerRegistration;

public interface HasHideSuggestionHandlers {

	HandlerRegistration addHideSuggestionHandler(HideSuggestionHandler handler);

}
