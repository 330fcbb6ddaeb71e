package org.zallalix.csv.impl.memory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A table read from a CSV file: cells separated by commas, rows by line breaks; a cell in double
 * quotes may hold commas, line breaks and doubled quotes. Empty lines are skipped.
 */
public class CsvTable {

	private final boolean hasHeaderRow;
	private final List<String> columnNames = new ArrayList<String>();
	private Row headerRow;
	private final List<Row> dataRows = new ArrayList<Row>();

	/**
	 * @param hasHeaderRow true if the first row holds the column names; else the columns are named
	 *            "1", "2", ...
	 */
	public CsvTable(boolean hasHeaderRow) {
		this.hasHeaderRow = hasHeaderRow;
	}

	/** Adds the rows of the file. */
	public void readFrom(File file, String encoding) throws IOException {
		String text = new String(Files.readAllBytes(file.toPath()), Charset.forName(encoding));
		if (text.startsWith("\uFEFF")) {
			text = text.substring(1);
		}
		for (List<String> cells : parse(text)) {
			if (this.hasHeaderRow && this.headerRow == null) {
				this.columnNames.addAll(cells);
				this.headerRow = toRow(cells);
				continue;
			}
			for (int i = this.columnNames.size(); !this.hasHeaderRow && i < cells.size(); i++) {
				this.columnNames.add(String.valueOf(i + 1));
			}
			this.dataRows.add(toRow(cells));
		}
	}

	private Row toRow(List<String> cells) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < cells.size() && i < this.columnNames.size(); i++) {
			map.put(this.columnNames.get(i), cells.get(i));
		}
		return new Row(map);
	}

	private static List<List<String>> parse(String text) {
		List<List<String>> rows = new ArrayList<List<String>>();
		List<String> row = new ArrayList<String>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quoted) {
				if (c != '"') {
					cell.append(c);
				} else if (i + 1 < text.length() && text.charAt(i + 1) == '"') {
					cell.append('"');
					i++;
				} else {
					quoted = false;
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == ',') {
				row.add(cell.toString());
				cell.setLength(0);
			} else if (c == '\n' || c == '\r') {
				endRow(rows, row, cell);
				row = new ArrayList<String>();
			} else {
				cell.append(c);
			}
		}
		endRow(rows, row, cell);
		return rows;
	}

	private static void endRow(List<List<String>> rows, List<String> row, StringBuilder cell) {
		row.add(cell.toString());
		cell.setLength(0);
		if (row.size() > 1 || !row.get(0).isEmpty()) {
			rows.add(row);
		}
	}

	/** @return the first row if it names the columns and the file had rows, else null */
	public Row getHeaderRow() {
		return this.headerRow;
	}

	/** @return the column names in file order */
	public Collection<String> getColumnNames() {
		return Collections.unmodifiableList(this.columnNames);
	}

	/** @return the column names sorted */
	public Collection<String> getColumnNamesSorted() {
		List<String> sorted = new ArrayList<String>(this.columnNames);
		Collections.sort(sorted);
		return sorted;
	}

	public Iterator<Row> getDataRows() {
		return Collections.unmodifiableList(this.dataRows).iterator();
	}

}
