/*
 * Renders an li whose inner HTML is the given string, unescaped, placed before any children. Plain
 * text must be escaped before it is passed in.
 */
package de.dalsano.htmlwidgets.elements.list;

import de.dalsano.htmlwidgets.parts.Attribute;
import de.dalsano.htmlwidgets.parts.HtmlElement;

/**
 * An &lt;li&gt; holding ready-made HTML.
 */
public class ListItem extends HtmlElement<ListItem> {

	private final String html;

	public ListItem(HtmlElement<?> parent, String html, Attribute... attributes) {
		super("li", attributes);
		this.html = html;
	}

	@Override
	protected String innerHtml() {
		return this.html;
	}

}
