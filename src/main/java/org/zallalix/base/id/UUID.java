package org.zallalix.base.id;

/**
 * Random strings of letters and digits.
 */
public class UUID {

	private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * @param length of the result
	 * @return a random string of letters and digits
	 */
	public static String uuid(int length) {
		StringBuilder b = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			b.append(CHARS.charAt((int) (Math.random() * CHARS.length())));
		}
		return b.toString();
	}

}
