package org.zallalix.core.serialize.xml;

import org.zallalix.base.minio.MiniWriter;
import org.zallalix.core.serialize.ZallalixOut;

/**
 * Writes elements as XML. Optionally each element starts on a new line and is indented by tabs.
 */
public class XmlOut implements ZallalixOut {

	private final MiniWriter writer;
	private boolean newLines, indent;
	private int depth;
	private boolean started;
	/** The start tag of the current element still lacks its '>' */
	private boolean startTagOpen;
	/** The current element has text content */
	private boolean hasContent;

	public XmlOut(MiniWriter writer) {
		this.writer = writer;
	}

	/**
	 * @param newLines start each element on a new line
	 * @param indent indent each line by one tab per level
	 */
	public void enableWhitespace(boolean newLines, boolean indent) {
		this.newLines = newLines;
		this.indent = indent;
	}

	private void finishStartTag() {
		if (this.startTagOpen) {
			this.writer.write(">");
			this.startTagOpen = false;
		}
	}

	private void newLine() {
		if (this.newLines && this.started) {
			StringBuilder b = new StringBuilder("\n");
			for (int i = 0; this.indent && i < this.depth; i++) {
				b.append('\t');
			}
			this.writer.write(b.toString());
		}
		this.started = true;
	}

	@Override
	public void open(String name) {
		finishStartTag();
		newLine();
		this.writer.write("<" + name);
		this.startTagOpen = true;
		this.hasContent = false;
		this.depth++;
	}

	@Override
	public void attribute(String name, String value) {
		assert this.startTagOpen;
		this.writer.write(" " + name + "=\"" + escape(value, true) + "\"");
	}

	@Override
	public void content(String text) {
		finishStartTag();
		this.writer.write(escape(text, false));
		this.hasContent = true;
	}

	@Override
	public void close(String name) {
		this.depth--;
		if (this.startTagOpen) {
			this.writer.write("/>");
			this.startTagOpen = false;
		} else {
			if (!this.hasContent) {
				newLine();
			}
			this.writer.write("</" + name + ">");
		}
		this.hasContent = false;
		if (this.depth == 0 && this.newLines) {
			this.writer.write("\n");
		}
	}

	private static String escape(String s, boolean attribute) {
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				b.append("&amp;");
				break;
			case '<':
				b.append("&lt;");
				break;
			case '>':
				b.append("&gt;");
				break;
			case '"':
				b.append("&quot;");
				break;
			default:
				if (c < ' ' && (attribute || (c != '\n' && c != '\t'))) {
					b.append("&#").append((int) c).append(';');
				} else {
					b.append(c);
				}
			}
		}
		return b.toString();
	}

}
