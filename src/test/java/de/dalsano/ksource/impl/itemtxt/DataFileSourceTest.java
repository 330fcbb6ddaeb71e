/*
 * Writes a small directory of property files plus one wiki text file with ItemFileHandler, imports
 * it through DataFilesImporter into an in-memory item set, and checks the resulting items, typed
 * attributes, wiki source and statement. The importer gets a stream source whose name points into
 * the directory. Its reader throws, so the test passes only if the import reads the directory
 * through that name.
 */
package de.dalsano.ksource.impl.itemtxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.web.bindery.event.shared.SimpleEventBus;
import com.valtevex.kgif.io.common.IStreamSource;

import de.dalsano.dwzmodel.io.import_before_kgif.DataFilesImporter;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.impl.zallalix.ItemSetXy;
import de.dalsano.kfacet.impl.wiki.WikiItem;
import de.dalsano.kgif.impl.itemset.KgifItemSetRead;
import de.dalsano.mybase.model.IoProgressReporter;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zallalix.base.Base;
import org.zallalix.base.value.XV;
import org.zallalix.base.value.impl.memory.MemoryIdSetValue;

/**
 * A directory in the old DataFiles format imported through the program's DataFilesImporter.
 */
public class DataFileSourceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ItemFileHandler handler = new ItemFileHandler();

	/**
	 * Builds a Properties object from alternating key and value arguments and writes it to the
	 * file the handler maps the id to; an odd number of arguments throws on the missing value.
	 */
	private void write(File dir, String id, String... keyValues) throws IOException {
		Properties props = new Properties();
		for (int i = 0; i < keyValues.length; i += 2) {
			props.setProperty(keyValues[i], keyValues[i + 1]);
		}
		this.handler.write(this.handler.getFile(dir, id), props);
	}

	@Test
	public void dataFilesImportAsItemsWithTypedAttributesWikiTextAndStatements() throws IOException {
		final File dir = this.tmp.newFolder("data");
		// Keys with an @Long or @IdSet suffix carry typed values: 5 is expected as a long, and the
		// padded text " red  round " as an id set of red and round.
		write(dir, "apple", "cmodel-contentValue", "Äpfel", "cmodel-creationDate@Long", "5", "tags@IdSet", " red  round ");
		// A .txt file named after the item holds its wiki text.
		Files.write(new File(dir, "apple.txt").toPath(), "about [Pie]".getBytes(StandardCharsets.UTF_8));
		write(dir, "pie", "cmodel-contentValue", "Pie");
		// An item of type Statement with subject, predicate and object keys is expected to yield
		// one pie hasPart apple statement.
		write(dir, "s1", "cmodel-type", "Statement", "itemset-subject", "pie", "itemset-predicate",
				CDS.INSTANCE.hasPart.toString(), "itemset-object", "apple");
		// The creation date is not a number; the test expects this item not to be imported at all.
		write(dir, "broken", "cmodel-creationDate@Long", "soon");

		ItemSetXy target = ItemSetXy.createWithoutInference(new SimpleEventBus());
		IoProgressReporter iop = new IoProgressReporter();
		assertTrue(new DataFilesImporter().importStream(new IStreamSource() {
			@Override
			public String getSourceName() {
				// The name is a file inside the data directory carrying the importer's own marker
				// name; this path is the only way the importer learns the directory.
				return new File(dir, DataFilesImporter.MAGIC_FAKE_FILENAME).getPath();
			}

			@Override
			public Reader getReader() {
				throw new UnsupportedOperationException();
			}
		}, new KgifItemSetRead(target), iop));

		IItem apple = target.getItemById(Base.toId("apple"));
		assertEquals("Äpfel", apple.getDisplayString());
		// The @Long suffix is not part of the attribute id.
		assertEquals(XV.toValue(5L), apple.getAttribute(Base.toId("cmodel-creationDate")));
		assertEquals(new MemoryIdSetValue(Arrays.asList(Base.toId("red"), Base.toId("round"))), apple.getAttribute(Base
				.toId("tags")));
		assertEquals("about [Pie]", WikiItem.getWikiSource(apple));
		assertEquals(1, target.getStatementsFor(Base.toId("pie"), CDS.INSTANCE.hasPart, Base.toId("apple")).size());
		assertEquals(null, target.getItemById(Base.toId("broken")));
	}

}
