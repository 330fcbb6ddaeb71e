/*
 * Recursive-descent reader for the element-shaped JSON, working on one string held in s with a
 * cursor in pos. parse resets both, reads exactly one object through object() and string(), and
 * rejects anything but whitespace after it. Only string values and the "$children" array are
 * accepted; numbers, booleans and null are not.
 */
package org.zallalix.core.serialize.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zallalix.core.serialize.SimpleElement;
import org.zallalix.core.serialize.ZallalixElement;

/**
 * Reads the JSON written by {@link JsonSerializer} back into elements: objects with string
 * members, "$name", "$content" and an array "$children" of such objects.
 */
public class JsonParser {

	private String s;
	private int pos;

	/**
	 * @throws IllegalArgumentException if the text is not of that form
	 */
	public ZallalixElement parse(String json) {
		this.s = json;
		this.pos = 0;
		SimpleElement e = object();
		skipSpace();
		if (this.pos < this.s.length()) {
			throw error("Text after the object");
		}
		return e;
	}

	/**
	 * Adds the cursor position so that a failure points at where in the text reading stopped.
	 */
	private IllegalArgumentException error(String message) {
		return new IllegalArgumentException(message + " at char " + this.pos);
	}

	private void skipSpace() {
		// Every char up to and including the space counts as whitespace, control chars among them.
		while (this.pos < this.s.length() && this.s.charAt(this.pos) <= ' ') {
			this.pos++;
		}
	}

	/** Skips space, then consumes c if it is next */
	private boolean next(char c) {
		skipSpace();
		if (this.pos < this.s.length() && this.s.charAt(this.pos) == c) {
			this.pos++;
			return true;
		}
		return false;
	}

	private void expect(char c) {
		if (!next(c)) {
			throw error("Expected '" + c + "'");
		}
	}

	private SimpleElement object() {
		expect('{');
		String name = null;
		String content = "";
		Map<String, String> attributes = new HashMap<String, String>();
		List<ZallalixElement> children = new ArrayList<ZallalixElement>();
		boolean first = true;
		// Members may appear in any order; a later ordinary key of the same name overwrites the
		// earlier one, and a comma before '}' fails because string() then expects a quote.
		while (!next('}')) {
			if (!first) {
				expect(',');
			}
			first = false;
			String key = string();
			expect(':');
			// The value must be an array whose entries are objects; a repeated "$children" key
			// adds its entries to the same list.
			if (key.equals("$children")) {
				expect('[');
				while (!next(']')) {
					// Entries after the first must be preceded by a comma, which is checked by
					// whether any child has been read yet.
					if (!children.isEmpty()) {
						expect(',');
					}
					children.add(object());
				}
			} else if (key.equals("$name")) {
				name = string();
			} else if (key.equals("$content")) {
				content = string();
			} else {
				attributes.put(key, string());
			}
		}
		// Only the name is required; content stays "" and attributes and children stay empty when
		// they are absent.
		if (name == null) {
			throw error("Object without $name");
		}
		SimpleElement e = new SimpleElement(name);
		e.setContent(content);
		e.getChildren().addAll(children);
		for (Map.Entry<String, String> a : attributes.entrySet()) {
			e.setAttribute(a.getKey(), a.getValue());
		}
		return e;
	}

	private String string() {
		expect('"');
		StringBuilder b = new StringBuilder();
		while (true) {
			if (this.pos >= this.s.length()) {
				throw error("Unclosed string");
			}
			// Characters other than the quote and the backslash are copied raw, so unescaped
			// control chars are accepted.
			char c = this.s.charAt(this.pos++);
			if (c == '"') {
				return b.toString();
			}
			if (c != '\\') {
				b.append(c);
				continue;
			}
			if (this.pos >= this.s.length()) {
				throw error("Unclosed string");
			}
			char esc = this.s.charAt(this.pos++);
			switch (esc) {
			case 'n':
				b.append('\n');
				break;
			case 'r':
				b.append('\r');
				break;
			case 't':
				b.append('\t');
				break;
			case 'b':
				b.append('\b');
				break;
			case 'f':
				b.append('\f');
				break;
			case 'u':
				if (this.pos + 4 > this.s.length()) {
					throw error("Short \\u escape");
				}
				b.append((char) ParseNumber.parseInt(this.s.substring(this.pos, this.pos + 4), 16));
				this.pos += 4;
				break;
			// Any other escaped char is kept as it is, which covers \", \\ and \/.
			default:
				b.append(esc);
			}
		}
	}

}
