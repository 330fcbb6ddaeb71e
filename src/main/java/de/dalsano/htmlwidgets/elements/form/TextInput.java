/*
 * Renders a text input. A null placeholder, name or value leaves that attribute out. Attributes
 * render in the order type, placeholder, name, value.
 */
package de.dalsano.htmlwidgets.elements.form;

import de.dalsano.htmlwidgets.parts.Attribute;
import de.dalsano.htmlwidgets.parts.HtmlElement;

public class TextInput extends HtmlElement<TextInput> {

	/**
	 * @param value null leaves the value attribute out
	 */
	public TextInput(HtmlElement<?> parent, String placeholder, String name, String value) {
		super("input", new Attribute("type", "text"), new Attribute("placeholder", placeholder),
				new Attribute("name", name), new Attribute("value", value));
	}

}
