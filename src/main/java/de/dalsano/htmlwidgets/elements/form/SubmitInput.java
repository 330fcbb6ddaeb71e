/*
 * Renders a submit button whose value attribute is its label. Like every input, it renders
 * self-closed without children.
 */
package de.dalsano.htmlwidgets.elements.form;

import de.dalsano.htmlwidgets.parts.Attribute;
import de.dalsano.htmlwidgets.parts.HtmlElement;

public class SubmitInput extends HtmlElement<SubmitInput> {

	public SubmitInput(HtmlElement<?> parent, String value) {
		super("input", new Attribute("type", "submit"), new Attribute("value", value));
	}

}
