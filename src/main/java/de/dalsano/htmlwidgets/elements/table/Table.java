package de.dalsano.htmlwidgets.elements.table;

import de.dalsano.htmlwidgets.parts.HtmlElement;

/**
 * A &lt;table&gt; built row by row.
 * 
 * @param <T> what the table shows; not used in rendering
 */
public class Table<T> extends HtmlElement<Table<T>> {

	public Table() {
		super("table");
	}

	/**
	 * @return a new row, added to this table
	 */
	public TableRow row() {
		TableRow row = new TableRow();
		this.children.add(row);
		return row;
	}

}
