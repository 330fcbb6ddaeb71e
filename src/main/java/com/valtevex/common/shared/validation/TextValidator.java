package com.valtevex.common.shared.validation;

/**
 * Checks the HTML5 input rules "required" and "type" (email, number) like a browser does: an
 * empty text is {@link ValidationMessage.Level#Missing} when required and fine otherwise; a
 * non-empty text that does not fit the type is {@link ValidationMessage.Level#ErrorWrong}. Other
 * types accept any text.
 */
public class TextValidator implements IStringValidator {

	private final boolean required;
	private final String type;
	private final ValidationMessage missing;
	private final ValidationMessage invalid;

	public TextValidator(boolean required, String type, String msgKeyWhenMissing, String msgKeyWhenInvalid) {
		this.required = required;
		this.type = type == null ? "" : type;
		this.missing = new ValidationMessage(ValidationMessage.Level.Missing, msgKeyWhenMissing);
		this.invalid = new ValidationMessage(ValidationMessage.Level.ErrorWrong, msgKeyWhenInvalid);
	}

	@Override
	public ValidationMessage computeValidation(String userTypedText) {
		if (userTypedText == null || userTypedText.isEmpty()) {
			return this.required ? this.missing : ValidationMessage.ALL_OK;
		}
		return fitsType(userTypedText) ? ValidationMessage.ALL_OK : this.invalid;
	}

	private boolean fitsType(String text) {
		if (this.type.equals("email")) {
			return text.matches("[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)*");
		} else if (this.type.equals("number")) {
			return text.matches("[-+]?([0-9]+(\\.[0-9]*)?|\\.[0-9]+)([eE][-+]?[0-9]+)?");
		}
		return true;
	}

}
