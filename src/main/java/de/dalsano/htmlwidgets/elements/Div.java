/*
 * Renders a div element. The constructor ignores the parent argument.
 */
package de.dalsano.htmlwidgets.elements;

import de.dalsano.htmlwidgets.parts.Attribute;
import de.dalsano.htmlwidgets.parts.HtmlElement;

public class Div extends HtmlElement<Div> {

	public Div(HtmlElement<?> parent, Attribute... attributes) {
		super("div", attributes);
	}

}
