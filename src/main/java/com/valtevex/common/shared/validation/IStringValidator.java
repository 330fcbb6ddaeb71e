package com.valtevex.common.shared.validation;

/**
 * Judges a text typed by the user.
 */
public interface IStringValidator {

	/**
	 * @return never null; {@link ValidationMessage#ALL_OK} if the text is fine
	 */
	ValidationMessage computeValidation(String userTypedText);

}
