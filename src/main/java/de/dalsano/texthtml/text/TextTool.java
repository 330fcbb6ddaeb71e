package de.dalsano.texthtml.text;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zallalix.index.IIntegerRangeIndex;

/**
 * Static helpers for plain text: trimming, case-aware comparison, cutting, escapes and
 * placeholders.
 */
public class TextTool {

	private static final Pattern ENTITY = Pattern.compile("&(#[0-9]{1,7}|#[xX][0-9a-fA-F]{1,6}|[a-zA-Z]+);");

	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

	private static boolean isBlank(int c) {
		return Character.isWhitespace(c) || Character.isSpaceChar(c);
	}

	/**
	 * Like String.trim, but also drops Unicode spaces such as the no-break space. Null stays null.
	 */
	public static String trim(String s) {
		if(s == null) {
			return null;
		}
		int start = 0;
		int end = s.length();
		while(start < end && isBlank(s.codePointAt(start))) {
			start += Character.charCount(s.codePointAt(start));
		}
		while(end > start && isBlank(s.codePointBefore(end))) {
			end -= Character.charCount(s.codePointBefore(end));
		}
		return s.substring(start, end);
	}

	/**
	 * @return true if any code point of s lies in one of the ranges
	 */
	public static boolean containsOneOf(String s, IIntegerRangeIndex ranges) {
		for(int i = 0; i < s.length();) {
			int c = s.codePointAt(i);
			if(ranges.isInInterval(c)) {
				return true;
			}
			i += Character.charCount(c);
		}
		return false;
	}

	public static boolean isOneOf(int codePoint, int[] codePoints) {
		for(int c : codePoints) {
			if(c == codePoint) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the case-insensitive form of an email address
	 */
	public static String toLowercasedEmail(String email) {
		return email.toLowerCase(Locale.ROOT);
	}

	/**
	 * @return the case-insensitive form of a URI
	 */
	public static String toLowercasedURI(URI uri) {
		return uri.toString().toLowerCase(Locale.ROOT);
	}

	/**
	 * Cuts s to at most maxLen characters, the last three being "..." when it was cut. A negative
	 * maxLen means no limit; null stays null.
	 */
	public static String toLimitedString(String s, int maxLen) {
		if(s == null || maxLen < 0 || s.length() <= maxLen) {
			return s;
		}
		if(maxLen <= 3) {
			return s.substring(0, maxLen);
		}
		return s.substring(0, maxLen - 3) + "...";
	}

	/**
	 * @return s on one line, with line breaks shown as the escapes \n and \r; null stays null
	 */
	public static String foldLineBreaks(String s) {
		if(s == null) {
			return null;
		}
		return s.replace("\r", "\\r").replace("\n", "\\n");
	}

	/**
	 * @return up to before characters before pos, the marker ">>>", and up to after characters
	 *         from pos on; "..." marks text left out
	 */
	public static String highlightPos(String s, int pos, int before, int after) {
		if(s == null) {
			return null;
		}
		int p = Math.max(0, Math.min(pos, s.length()));
		int from = Math.max(0, p - before);
		int to = Math.min(s.length(), p + after);
		return (from > 0 ? "..." : "") + s.substring(from, p) + ">>>" + s.substring(p, to)
				+ (to < s.length() ? "..." : "");
	}

	/**
	 * @return s with pad put in front until it is at least len long, e.g. ("0", "7", 3) gives "007"
	 */
	public static String padLeft(String pad, String s, int len) {
		StringBuilder b = new StringBuilder();
		while(b.length() + s.length() < len) {
			b.append(pad);
		}
		return b.append(s).toString();
	}

	public static boolean contains(String s, String part, boolean caseMatters) {
		return caseMatters ? s.contains(part) : s.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
	}

	public static boolean startsWith(String s, String prefix, boolean caseMatters) {
		return caseMatters ? s.startsWith(prefix) : s.toLowerCase(Locale.ROOT).startsWith(prefix.toLowerCase(Locale.ROOT));
	}

	public static boolean equals(String a, String b, boolean caseMatters) {
		if(a == null || b == null) {
			return a == b;
		}
		return caseMatters ? a.equals(b) : a.equalsIgnoreCase(b);
	}

	/**
	 * Lexicographic order; null sorts after every string.
	 */
	public static int compare(String a, String b, boolean caseMatters) {
		if(a == null || b == null) {
			return a == null ? (b == null ? 0 : 1) : -1;
		}
		return caseMatters ? a.compareTo(b) : a.compareToIgnoreCase(b);
	}

	/**
	 * @param end exclusive; -1 means the end of s. Both bounds are clamped to s.
	 */
	public static String substring(String s, int start, int end) {
		int e = end < 0 || end > s.length() ? s.length() : end;
		int b = Math.max(0, Math.min(start, e));
		return s.substring(b, e);
	}

	/**
	 * Turns HTML character references such as "&amp;amp;", "&amp;#228;" or "&amp;#xE4;" into the
	 * characters they stand for. Unknown names are kept as they are.
	 */
	public static String materializeEscapes(String s) {
		Matcher m = ENTITY.matcher(s);
		if(!m.find()) {
			return s;
		}
		StringBuffer b = new StringBuffer();
		do {
			String ref = m.group(1);
			String rep;
			if(ref.startsWith("#x") || ref.startsWith("#X")) {
				rep = codePoint(Integer.parseInt(ref.substring(2), 16), m.group());
			} else if(ref.startsWith("#")) {
				rep = codePoint(Integer.parseInt(ref.substring(1)), m.group());
			} else {
				switch (ref) {
				case "amp": rep = "&"; break;
				case "lt": rep = "<"; break;
				case "gt": rep = ">"; break;
				case "quot": rep = "\""; break;
				case "apos": rep = "'"; break;
				case "nbsp": rep = "\u00A0"; break;
				default: rep = m.group();
				}
			}
			m.appendReplacement(b, Matcher.quoteReplacement(rep));
		} while(m.find());
		m.appendTail(b);
		return b.toString();
	}

	private static String codePoint(int c, String original) {
		return Character.isValidCodePoint(c) ? new String(Character.toChars(c)) : original;
	}

	/**
	 * @return s with "\r\n" and "\r" replaced by "\n"
	 */
	public static String normalizeNewlines(String s) {
		return s.replace("\r\n", "\n").replace('\r', '\n');
	}

	/**
	 * @return how many times regex matches back to back from the start of s, e.g. ("[*#]", "*#* x")
	 *         gives 3
	 */
	public static int countConsecutiveMatches(String regex, String s) {
		Matcher m = Pattern.compile(regex).matcher(s);
		int count = 0;
		int pos = 0;
		while(pos < s.length()) {
			m.region(pos, s.length());
			if(!m.lookingAt() || m.end() == pos) {
				break;
			}
			count++;
			pos = m.end();
		}
		return count;
	}

	/**
	 * @return s decoded from application/x-www-form-urlencoded UTF-8
	 */
	public static String urlDecode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/**
	 * Replaces each placeholder "${key}" by its value from the map. Placeholders without a value
	 * are kept.
	 */
	public static String interpolate(String s, Map<String, String> values) {
		Matcher m = PLACEHOLDER.matcher(s);
		StringBuffer b = new StringBuffer();
		while(m.find()) {
			String value = values.get(m.group(1));
			m.appendReplacement(b, Matcher.quoteReplacement(value == null ? m.group() : value));
		}
		m.appendTail(b);
		return b.toString();
	}

}
