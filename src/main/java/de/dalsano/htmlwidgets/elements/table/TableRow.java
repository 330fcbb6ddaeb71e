package de.dalsano.htmlwidgets.elements.table;

import de.dalsano.htmlwidgets.parts.HtmlElement;

/**
 * A &lt;tr&gt;; the cell methods create a cell and add it.
 */
public class TableRow extends HtmlElement<TableRow> {

	TableRow() {
		super("tr");
	}

	private TableCell add(TableCell cell) {
		this.children.add(cell);
		return cell;
	}

	/**
	 * @param html the cell's content, not escaped
	 */
	public TableCell dataCell(String html) {
		return add(new TableCell("td", html));
	}

	public TableCell dataCell() {
		return dataCell("");
	}

	public TableCell headerCell() {
		return add(new TableCell("th", ""));
	}

}
