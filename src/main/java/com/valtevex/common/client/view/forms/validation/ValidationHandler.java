package com.valtevex.common.client.view.forms.validation;

/**
 * Receives the ValidationEvents fired for an input that was registered with.
 */
public interface ValidationHandler {

	/**
	 * @param event
	 *            clean input
	 */
	void onValid(ValidationEvent event);
}
