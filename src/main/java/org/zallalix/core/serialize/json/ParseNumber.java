package org.zallalix.core.serialize.json;

/**
 * Number parsing that needs no platform support beyond {@link Character#digit(char, int)}.
 */
public class ParseNumber {

	/**
	 * @param s an optional '-' and digits of the radix
	 * @return the number
	 * @throws NumberFormatException if s is not such a number or does not fit into an int
	 */
	public static int parseInt(String s, int radix) {
		boolean negative = s.startsWith("-");
		int start = negative ? 1 : 0;
		if (s.length() == start) {
			throw new NumberFormatException("Not a number: '" + s + "'");
		}
		long result = 0;
		for (int i = start; i < s.length(); i++) {
			int digit = Character.digit(s.charAt(i), radix);
			if (digit < 0) {
				throw new NumberFormatException("Not a number: '" + s + "'");
			}
			result = result * radix + digit;
			if (result > (long) Integer.MAX_VALUE + 1) {
				throw new NumberFormatException("Too large: '" + s + "'");
			}
		}
		result = negative ? -result : result;
		if (result > Integer.MAX_VALUE) {
			throw new NumberFormatException("Too large: '" + s + "'");
		}
		return (int) result;
	}

}
