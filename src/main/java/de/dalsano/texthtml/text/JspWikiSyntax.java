package de.dalsano.texthtml.text;

import java.util.regex.Pattern;

/**
 * Recognises email addresses and URIs in wiki names.
 */
public class JspWikiSyntax {

	private static final String LABEL = "[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?";

	private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@"
			+ LABEL + "(?:\\." + LABEL + ")+");

	private static boolean hasBlank(String s) {
		for(int i = 0; i < s.length(); i++) {
			if(Character.isWhitespace(s.charAt(i)) || Character.isSpaceChar(s.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A quick test: an '@' that is neither first nor last, and no blanks.
	 */
	public static boolean couldBeEmail(String s) {
		int at = s.indexOf('@');
		return at > 0 && at < s.length() - 1 && !hasBlank(s);
	}

	/**
	 * @return true for local@domain.tld with the characters RFC 5322 allows unquoted
	 */
	public static boolean isEmailAddress(String s) {
		return EMAIL.matcher(s).matches();
	}

	/**
	 * A quick test: no blanks, and a ':' or '.' that is neither first nor last.
	 */
	public static boolean couldBeURI(String s) {
		if(s.length() < 3 || hasBlank(s)) {
			return false;
		}
		String inner = s.substring(1, s.length() - 1);
		return inner.indexOf(':') >= 0 || inner.indexOf('.') >= 0;
	}

}
