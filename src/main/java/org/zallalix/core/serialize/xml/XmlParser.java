/*
 * Parses XML into SimpleElement trees. The reader is first drained into one string, which
 * element() and its helpers then walk with the cursor pos. Markup before and after the root is
 * skipped, and anything else after the root is rejected. Attribute values and text are unescaped
 * for the five named entities and for numeric character references. Text is kept only for elements
 * that have no child elements.
 */
package org.zallalix.core.serialize.xml;

import org.zallalix.base.minio.MiniReader;
import org.zallalix.core.serialize.SimpleElement;
import org.zallalix.core.serialize.ZallalixElement;
import org.zallalix.core.serialize.json.ParseNumber;

/**
 * Parses XML into {@link ZallalixElement}s. The content of an element with child elements is
 * dropped; processing instructions, comments and declarations are skipped. No CDATA, no DTD
 * entities.
 */
public class XmlParser {

	private String s;
	private int pos;

	/**
	 * @return the root element; the reader is read to its end
	 * @throws IllegalArgumentException if the text is not well-formed
	 */
	public ZallalixElement parse(MiniReader reader) {
		StringBuilder b = new StringBuilder();
		char[] buffer = new char[8192];
		int n;
		// Reads until read returns a negative count, so the whole input is held in memory before
		// parsing starts.
		while ((n = reader.read(buffer, 0, buffer.length)) >= 0) {
			b.append(buffer, 0, n);
		}
		this.s = b.toString();
		this.pos = 0;
		// Skips a leading declaration, comments and whitespace before the root.
		skipMarkup();
		SimpleElement root = element();
		skipMarkup();
		if (this.pos < this.s.length()) {
			throw error("Text after the root element");
		}
		return root;
	}

	private IllegalArgumentException error(String message) {
		return new IllegalArgumentException(message + " at char " + this.pos);
	}

	private void skipSpace() {
		while (this.pos < this.s.length() && this.s.charAt(this.pos) <= ' ') {
			this.pos++;
		}
	}

	private void skipTo(String end) {
		// Throws if the terminator is missing; otherwise the cursor lands just after it.
		int i = this.s.indexOf(end, this.pos);
		if (i < 0) {
			throw error("Missing '" + end + "'");
		}
		this.pos = i + end.length();
	}

	/** Skips space, processing instructions, comments and declarations */
	private void skipMarkup() {
		while (true) {
			skipSpace();
			// "<!--" is tested before "<!" so that a comment containing '>' is skipped up to "-->"
			// and not just up to its first '>'.
			if (this.s.startsWith("<?", this.pos)) {
				skipTo("?>");
			} else if (this.s.startsWith("<!--", this.pos)) {
				skipTo("-->");
			} else if (this.s.startsWith("<!", this.pos)) {
				skipTo(">");
			} else {
				return;
			}
		}
	}

	private void expect(char c) {
		if (this.pos >= this.s.length() || this.s.charAt(this.pos) != c) {
			throw error("Expected '" + c + "'");
		}
		this.pos++;
	}

	private String name() {
		int start = this.pos;
		// A name runs up to the next delimiter or whitespace char; no other XML name rules are
		// checked, so a '?' or '!' would be taken into the name.
		while (this.pos < this.s.length() && "<>/=\"' \t\r\n".indexOf(this.s.charAt(this.pos)) < 0) {
			this.pos++;
		}
		if (start == this.pos) {
			throw error("Expected a name");
		}
		return this.s.substring(start, this.pos);
	}

	private SimpleElement element() {
		expect('<');
		SimpleElement e = new SimpleElement(name());
		while (true) {
			skipSpace();
			// A self-closing tag gives an element with no children and content "".
			if (this.s.startsWith("/>", this.pos)) {
				this.pos += 2;
				return e;
			}
			if (this.s.startsWith(">", this.pos)) {
				this.pos++;
				break;
			}
			String attribute = name();
			skipSpace();
			expect('=');
			skipSpace();
			// Either quote char may be used; the value ends at the next occurrence of the same
			// char, so '>' inside a value is allowed.
			char quote = this.pos < this.s.length() ? this.s.charAt(this.pos) : ' ';
			if (quote != '"' && quote != '\'') {
				throw error("Expected a quote");
			}
			int end = this.s.indexOf(quote, ++this.pos);
			if (end < 0) {
				throw error("Unclosed attribute value");
			}
			// A repeated attribute name keeps the last value.
			e.setAttribute(attribute, unescape(this.s.substring(this.pos, end)));
			this.pos = end + 1;
		}
		StringBuilder text = new StringBuilder();
		while (true) {
			// The closing tag must repeat the opening name exactly; whitespace is allowed before
			// its '>'.
			if (this.s.startsWith("</", this.pos)) {
				this.pos += 2;
				if (!name().equals(e.getName())) {
					throw error("Expected </" + e.getName() + ">");
				}
				skipSpace();
				expect('>');
				break;
			} else if (this.s.startsWith("<?", this.pos) || this.s.startsWith("<!", this.pos)) {
				// skipMarkup also swallows the whitespace after a comment, so that whitespace is
				// lost from the text.
				skipMarkup();
			} else if (this.s.startsWith("<", this.pos)) {
				e.getChildren().add(element());
			} else {
				// Text runs up to the next '<'; when there is none, the element was never closed.
				int end = this.s.indexOf('<', this.pos);
				if (end < 0) {
					throw error("Unclosed element <" + e.getName() + ">");
				}
				text.append(unescape(this.s.substring(this.pos, end)));
				this.pos = end;
			}
		}
		// For mixed content, both the text and the whitespace between child elements are dropped.
		if (e.getChildren().isEmpty()) {
			e.setContent(text.toString());
		}
		return e;
	}

	private String unescape(String t) {
		// Text without '&' is returned unchanged without being copied.
		if (t.indexOf('&') < 0) {
			return t;
		}
		StringBuilder b = new StringBuilder();
		int i = 0;
		while (i < t.length()) {
			char c = t.charAt(i);
			if (c != '&') {
				b.append(c);
				i++;
				continue;
			}
			int end = t.indexOf(';', i);
			if (end < 0) {
				throw error("Unclosed entity");
			}
			String entity = t.substring(i + 1, end);
			// "&#x41;" and "&#65;" both give 'A'. Numbers beyond the int range throw in
			// ParseNumber, and values outside the Unicode range make Character.toChars throw; both
			// are IllegalArgumentExceptions, the same type parse reports.
			if (entity.startsWith("#x")) {
				b.append(Character.toChars(ParseNumber.parseInt(entity.substring(2), 16)));
			} else if (entity.startsWith("#")) {
				b.append(Character.toChars(ParseNumber.parseInt(entity.substring(1), 10)));
			} else {
				b.append(namedEntity(entity));
			}
			i = end + 1;
		}
		return b.toString();
	}

	private char namedEntity(String entity) {
		// Only the five predefined XML entities are known; any other name fails.
		switch (entity) {
		case "lt":
			return '<';
		case "gt":
			return '>';
		case "amp":
			return '&';
		case "quot":
			return '"';
		case "apos":
			return '\'';
		default:
			throw error("Unknown entity &" + entity + ";");
		}
	}

}
