package de.dalsano.htmlwidgets;

/**
 * Something that renders itself as HTML.
 */
public interface ToHtml {

	/**
	 * @param indent put in front of every line
	 * @return the HTML, without a line break at the end
	 */
	String toHtml(String indent);

}
