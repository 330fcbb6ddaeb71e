/*
 * Renders a hidden input. A null name or value leaves that attribute out, because addAttribute
 * drops null values.
 */
package de.dalsano.htmlwidgets.elements.form;

import de.dalsano.htmlwidgets.parts.Attribute;
import de.dalsano.htmlwidgets.parts.HtmlElement;

public class HiddenInput extends HtmlElement<HiddenInput> {

	public HiddenInput(HtmlElement<?> parent, String name, String value) {
		super("input", new Attribute("type", "hidden"), new Attribute("name", name), new Attribute("value", value));
	}

}
