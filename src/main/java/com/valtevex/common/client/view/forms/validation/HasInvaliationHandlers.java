/*
 * Lets a caller register an InvalidationHandler and get back a registration that removes it.
 */
package com.valtevex.common.client.view.forms.validation;

import com.google.web.bindery.event.shared.HandlerRegistration;

public interface HasInvaliationHandlers {

	HandlerRegistration addInvalidationHandler(InvalidationHandler handler);

}
