package org.zallalix.core.util;

/**
 * Helpers for building regular expressions.
 */
public class RegExUtil {

	/**
	 * @return a character class matching any of the code points, e.g. "[\x{2d}\x{20}]"; every code
	 *         point is escaped, so any may be given
	 */
	public static String toCharClass(int[] codepoints) {
		StringBuilder b = new StringBuilder("[");
		for (int cp : codepoints) {
			b.append("\\x{").append(Integer.toHexString(cp)).append('}');
		}
		return b.append(']').toString();
	}

}
