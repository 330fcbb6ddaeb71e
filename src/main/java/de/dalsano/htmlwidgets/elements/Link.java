/*
 * Renders an a element whose href comes from the constructor and whose text is HTML-escaped.
 */
package de.dalsano.htmlwidgets.elements;

import de.dalsano.htmlwidgets.parts.Attribute;
import de.dalsano.htmlwidgets.parts.HtmlElement;
import de.dalsano.texthtml.text.EncTool;

/**
 * An &lt;a&gt; with escaped text.
 */
public class Link extends HtmlElement<Link> {

	private final String text;

	public Link(HtmlElement<?> parent, String text, String href, Attribute... attributes) {
		super("a", attributes);
		this.text = text;
		// A null href leaves the attribute out, since addAttribute drops null values.
		addAttribute("href", href);
	}

	@Override
	protected String innerHtml() {
		return EncTool.htmlText(this.text);
	}

}
