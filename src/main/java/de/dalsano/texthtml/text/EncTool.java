package de.dalsano.texthtml.text;

/**
 * Encodes text for HTML and CSS.
 */
public class EncTool {

	/**
	 * @return s with &amp;, &lt;, &gt;, " and ' escaped, safe as HTML text and as a quoted
	 *         attribute value; null gives ""
	 */
	public static String htmlText(String s) {
		if(s == null) {
			return "";
		}
		StringBuilder b = new StringBuilder(s.length() + 16);
		for(int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			case '\'': b.append("&#39;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}

	/**
	 * Maps s to a CSS identifier that is the same in a class attribute and in a selector: letters,
	 * digits, '-' and '_' stay, every other character becomes "_" + its hex code + "_", and a
	 * leading digit or "-digit" gets a "_" in front. "a.b" gives "a_2e_b".
	 */
	public static String escapeCssIdOrClassname(String s) {
		StringBuilder b = new StringBuilder(s.length() + 8);
		for(int i = 0; i < s.length();) {
			int c = s.codePointAt(i);
			if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-'
					|| c == '_') {
				b.append((char)c);
			} else {
				b.append('_').append(Integer.toHexString(c)).append('_');
			}
			i += Character.charCount(c);
		}
		int first = b.length() > 0 && b.charAt(0) == '-' ? 1 : 0;
		if(b.length() > first && Character.isDigit(b.charAt(first)) || b.length() == 0) {
			b.insert(0, '_');
		}
		return b.toString();
	}

}
