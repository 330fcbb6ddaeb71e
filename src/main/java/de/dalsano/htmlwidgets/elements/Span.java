/*
 * Renders a span element. The constructor ignores the parent argument.
 */
package de.dalsano.htmlwidgets.elements;

import de.dalsano.htmlwidgets.parts.Attribute;
import de.dalsano.htmlwidgets.parts.HtmlElement;

public class Span extends HtmlElement<Span> {

	public Span(HtmlElement<?> parent, Attribute... attributes) {
		super("span", attributes);
	}

}
