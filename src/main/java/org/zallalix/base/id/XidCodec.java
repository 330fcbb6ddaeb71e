package org.zallalix.base.id;

import org.zallalix.base.Base;
import org.zallalix.base.XId;

/**
 * Turns any text into valid id characters, deterministically. Letters, digits, '-' and '.' stay;
 * every other code point (and a leading digit, '-' or '.') becomes '_' + hex code point + '_'.
 * Text that would be longer than the limit is cut and ends with '-' and a hash of the whole text.
 */
public class XidCodec {

	private static final int HASH_LENGTH = 9;

	/**
	 * @param text any text
	 * @param maxLength of the result
	 * @return valid id text, "_" for empty text
	 */
	public static String encode(String text, int maxLength) {
		if (text.isEmpty()) {
			return "_";
		}
		String full = encode(text, Integer.MAX_VALUE, false);
		if (full.length() <= maxLength) {
			return full;
		}
		return encode(text, Math.max(1, maxLength - HASH_LENGTH), true) + "-"
		        + Integer.toHexString(text.hashCode());
	}

	private static String encode(String text, int limit, boolean cut) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < text.length();) {
			int cp = text.codePointAt(i);
			String piece;
			if (cp == '_' || cp > 0xFFFF || !RefId.isIdChar((char) cp, i == 0)) {
				piece = "_" + Integer.toHexString(cp) + "_";
			} else {
				piece = String.valueOf((char) cp);
			}
			if (cut && b.length() + piece.length() > limit) {
				break;
			}
			b.append(piece);
			i += Character.charCount(cp);
		}
		return b.toString();
	}

	/**
	 * @param text any text
	 * @param maxLength of the id
	 * @return a valid id made from the text
	 */
	public static XId encodeAsXId(String text, int maxLength) {
		return Base.toId(encode(text, maxLength));
	}

}
