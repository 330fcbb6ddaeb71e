/*
 * Prefixes the indent to the first line only, so a multi-line string keeps its own line breaks and
 * indentation.
 */
package de.dalsano.htmlwidgets.parts;

import de.dalsano.htmlwidgets.ToHtml;

/**
 * Ready-made HTML, rendered as it is.
 */
public class HtmlNode implements ToHtml {

	private final String html;

	public HtmlNode(String html) {
		this.html = html;
	}

	@Override
	public String toHtml(String indent) {
		return indent + this.html;
	}

}
