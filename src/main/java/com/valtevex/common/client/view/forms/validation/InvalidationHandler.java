package com.valtevex.common.client.view.forms.validation;

/**
 * Receives the InvalidationEvents fired for an input that was registered with.
 */
public interface InvalidationHandler {

	/**
	 * @param event
	 *            invalid input
	 */
	void onInvalid(InvalidationEvent event);
}
