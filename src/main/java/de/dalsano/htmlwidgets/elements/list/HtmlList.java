package de.dalsano.htmlwidgets.elements.list;

import de.dalsano.htmlwidgets.parts.Attribute;
import de.dalsano.htmlwidgets.parts.HtmlElement;

/**
 * Base of &lt;ol&gt; and &lt;ul&gt;.
 */
public abstract class HtmlList<SELF extends HtmlList<SELF>> extends HtmlElement<SELF> {

	protected HtmlList(String tag, Attribute... attributes) {
		super(tag, attributes);
	}

	/**
	 * Adds a list item holding the given HTML.
	 */
	public ListItem li_HTML(String html, Attribute... attributes) {
		ListItem li = new ListItem(this, html, attributes);
		this.children.add(li);
		return li;
	}

}
