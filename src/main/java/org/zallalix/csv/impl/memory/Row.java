package org.zallalix.csv.impl.memory;

import java.util.Map;

/**
 * A row of a {@link CsvTable}: cells by column name.
 */
public class Row {

	/** The value of an empty or missing cell */
	public static final String NULL = "null";

	private final Map<String, String> cells;

	Row(Map<String, String> cells) {
		this.cells = cells;
	}

	/** @return the cell text, {@link #NULL} if the cell is empty or missing */
	public String getValue(String columnName) {
		String value = this.cells.get(columnName);
		return value == null || value.isEmpty() ? NULL : value;
	}

	@Override
	public String toString() {
		return this.cells.toString();
	}

}
