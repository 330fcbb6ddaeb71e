package de.dalsano.htmlwidgets.elements.table;

import de.dalsano.htmlwidgets.parts.HtmlElement;

/**
 * A &lt;td&gt; or &lt;th&gt; holding ready-made HTML followed by its children.
 */
public class TableCell extends HtmlElement<TableCell> {

	private String value;

	TableCell(String tag, String html) {
		super(tag);
		this.value = html;
	}

	public String getValue() {
		return this.value;
	}

	/**
	 * @param html the cell's content, not escaped
	 */
	public void setValue(String html) {
		this.value = html;
	}

	@Override
	protected String innerHtml() {
		return this.value;
	}

}
