/*
 * Writes CSV text to a temporary file in ISO-8859-1, reads it back with CsvTable, and checks the
 * header, the quoted cells and the row split.
 */
package org.zallalix.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zallalix.csv.impl.memory.CsvTable;
import org.zallalix.csv.impl.memory.Row;

public class CsvTableTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CsvTable read(String text) throws Exception {
		File f = tmp.newFile();
		// The bytes are written in the same charset that readFrom is given, so ü decodes
		// correctly.
		Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		CsvTable table = new CsvTable(true);
		table.readFrom(f, "ISO-8859-1");
		return table;
	}

	@Test
	public void quotedCellsKeepCommasQuotesAndLineBreaks() throws Exception {
		// Doubled quotes inside a quoted cell become one quote, and a quoted comma or line break
		// stays in the cell. The blank line yields no row, since Bob follows Smith directly.
		CsvTable table = read("item,rel,prop1\r\n\"Smith, John\",Müller,\"say \"\"hi\"\"\nthere\"\r\n\r\nBob,,x");
		assertEquals(Arrays.asList("item", "rel", "prop1"), table.getColumnNames());
		assertEquals(Arrays.asList("item", "prop1", "rel"), table.getColumnNamesSorted());
		assertEquals("rel", table.getHeaderRow().getValue("rel"));
		Iterator<Row> rows = table.getDataRows();
		Row smith = rows.next();
		assertEquals("Smith, John", smith.getValue("item"));
		assertEquals("Müller", smith.getValue("rel"));
		assertEquals("say \"hi\"\nthere", smith.getValue("prop1"));
		Row bob = rows.next();
		assertEquals("Bob", bob.getValue("item"));
		// Both an empty cell and a column that does not exist come back as the string "null".
		assertEquals("null", bob.getValue("rel"));
		assertEquals("null", bob.getValue("noSuchColumn"));
		assertFalse(rows.hasNext());
	}

	@Test
	public void emptyFileHasNoHeaderRow() throws Exception {
		// An empty file gives a null header row, not an empty one.
		assertNull(read("").getHeaderRow());
	}

}
