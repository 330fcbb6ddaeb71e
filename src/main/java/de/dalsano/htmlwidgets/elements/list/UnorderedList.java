/*
 * Renders a ul element. Items are added with the inherited li_HTML method, and the parent argument
 * is ignored.
 */
package de.dalsano.htmlwidgets.elements.list;

import de.dalsano.htmlwidgets.parts.Attribute;
import de.dalsano.htmlwidgets.parts.HtmlElement;

public class UnorderedList extends HtmlList<UnorderedList> {

	public UnorderedList(HtmlElement<?> parent, Attribute... attributes) {
		super("ul", attributes);
	}

}
