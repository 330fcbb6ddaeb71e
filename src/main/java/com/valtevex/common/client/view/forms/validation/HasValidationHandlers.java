/*
 * Lets a caller register a ValidationHandler and get back a registration that removes it.
 */
package com.valtevex.common.client.view.forms.validation;

import com.google.web.bindery.event.shared.HandlerRegistration;

public interface HasValidationHandlers {

	HandlerRegistration addValidationHandler(ValidationHandler handler);

}
