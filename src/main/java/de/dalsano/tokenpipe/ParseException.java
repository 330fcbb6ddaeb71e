/*
 * An unchecked parse error whose token-based constructor appends the token type and a highlighted
 * excerpt of the token's characters to the message.
 */
package de.dalsano.tokenpipe;

import de.dalsano.texthtml.text.TextTool;

/**
 * A {@link RuntimeException} with a smarter text message.
 * 
 * 
 */
public class ParseException extends RuntimeException {

	private static final long serialVersionUID = 1;

	public ParseException(final String msg) {
		super(msg);
	}

	public ParseException(final String msg, final IToken token, final int pos) {
		// Passes pos with the limits 20 and 20 to TextTool.highlightPos; a null token throws
		// NullPointerException here.
		super(msg + " on " + token.getType() + " = " + "'"
				+ TextTool.highlightPos(token.getChars(), pos, 20, 20) + "'");
	}

	public ParseException(final String msg, final Throwable cause) {
		super(msg, cause);
	}

}
