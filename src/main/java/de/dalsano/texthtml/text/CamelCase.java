package de.dalsano.texthtml.text;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits camel-case words such as "copyTo", "HTMLParser" or "Top10List".
 */
public class CamelCase {

	private static final int UPPER = 0, LOWER = 1, DIGIT = 2, OTHER = 3;

	private static int kind(int c) {
		if(Character.isUpperCase(c) || Character.isTitleCase(c)) {
			return UPPER;
		}
		if(Character.isDigit(c)) {
			return DIGIT;
		}
		return Character.isLetter(c) ? LOWER : OTHER;
	}

	/**
	 * Splits before an upper-case letter that follows a lower-case one, before the last upper-case
	 * letter of a run followed by a lower-case one, and between digits and non-digits.
	 * "HTMLParser2Go" gives [HTML, Parser, 2, Go].
	 */
	public static String[] splitCamelCaseAndDigits(String s) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		int prev = -1;
		for(int i = 0; i < s.length();) {
			int c = s.codePointAt(i);
			int k = kind(c);
			int n = i + Character.charCount(c);
			boolean split;
			if(prev < 0) {
				split = false;
			} else if(k == DIGIT || prev == DIGIT || k == OTHER || prev == OTHER) {
				split = k != prev;
			} else if(k == UPPER) {
				split = prev == LOWER
						|| (prev == UPPER && n < s.length() && kind(s.codePointAt(n)) == LOWER);
			} else {
				split = false;
			}
			if(split) {
				parts.add(s.substring(start, i));
				start = i;
			}
			prev = k;
			i = n;
		}
		if(start < s.length()) {
			parts.add(s.substring(start));
		}
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * @return the camel-case parts of s, each starting upper-case, joined by spaces: "copyTo"
	 *         gives "Copy To"
	 */
	public static String convertTo__Word_Word_Word(String s) {
		StringBuilder b = new StringBuilder();
		for(String part : splitCamelCaseAndDigits(s)) {
			if(b.length() > 0) {
				b.append(' ');
			}
			b.appendCodePoint(Character.toUpperCase(part.codePointAt(0)));
			b.append(part, Character.charCount(part.codePointAt(0)), part.length());
		}
		return b.toString();
	}

}
