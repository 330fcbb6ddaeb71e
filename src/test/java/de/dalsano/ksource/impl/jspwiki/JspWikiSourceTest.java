/*
 * Writes JSPWiki page files into a temporary directory, configures a JspWikiSource on it, and
 * checks the items it creates in a fresh test knowledge base. createSource sets the configuration
 * before it builds the knowledge base and the source, then calls init and addBuiltIns in that
 * order. One test lets the source's own refresh thread read all the pages and waits for that
 * thread. The other reads the pages by hand, then writes an edited page back and checks the
 * version bookkeeping.
 */
package de.dalsano.ksource.impl.jspwiki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IItem;
import de.dalsano.kfacet.impl.wiki.WikiItem;
import de.dalsano.kfacet.impl.wiki.spi.IEntity2Href;
import de.dalsano.ksource.ISourceItem;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.api.MyBaseImpl;
import de.dalsano.mybase.model.names.CanonicalName;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zallalix.base.XId;
import org.zallalix.base.value.XV;
import org.zallalix.conf.IConfig;
import org.zallalix.env.Env;
import org.zallalix.index.iterator.Iterators;

/**
 * A JSPWiki page directory read through the program's JspWikiSource into a knowledge base.
 */
public class JspWikiSourceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private IMyBase myBase;

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Resolves the single item id for the name through the name index, then fetches that item from
	 * the item set.
	 */
	private IItem item(String name) {
		return this.myBase.itemSet().getItemById(this.myBase.nameIndex().searchSingleItemIdByName(CanonicalName
				.create(name), this.myBase.contentResolver()));
	}

	/** @return a source on the page directory that selects the given page, with its built-ins added */
	private JspWikiSource createSource(File dir, String selectedPage) {
		// Sets the page directory, encoding and selected pages in the Env configuration before the
		// source is built.
		IConfig conf = Env.get().conf();
		ConfParamsJspWikiSource.configureRequired(conf, dir.getPath(), "UTF-8");
		conf.set(MaxWikiConfig.selectedPages, new String[] { selectedPage });
		this.myBase = MyBaseImpl.createForTest(new IoProgressReporter());
		JspWikiSource source = new JspWikiSource(this.myBase, new IEntity2Href() {
			@Override
			public String getViewItemUrl(XId itemId) {
				return "/item/" + itemId;
			}

			@Override
			public String getDisambiguateItemsUrl(String name) {
				return "/byName/" + name;
			}
		});
		// init and addBuiltIns both run before any page is read.
		source.init(this.myBase.itemSet());
		source.addBuiltIns(this.myBase.itemSet());
		return source;
	}

	@Test
	public void pageLinkedBeforeItIsReadIsOneItemWithTextAndLinks() throws Exception {
		File dir = this.tmp.newFolder("wiki");
		// Main, LeftMenu and LeftMenuFooter are the built-ins read first; Main and Cats link to
		// pages that are read later.
		String[][] pages = { { "Main", "Start page. See [Cats]." }, { "LeftMenu", "Menu" },
				{ "LeftMenuFooter", "Footer" }, { "Cats", "Cats are [Animals]. They chase [Mice]." },
				{ "Mice", "Mice squeak" }, { "Animals", "Animals live" } };
		for (String[] page : pages) {
			Files.write(new File(dir, page[0] + ".txt").toPath(), page[1].getBytes(StandardCharsets.UTF_8));
		}
		// With ALL selected, the test expects all six pages to become items.
		JspWikiSource source = createSource(dir, MaxWikiConfig.ALL);
		source.start();
		// start() reads the pages in its own thread: Main and the other built-ins first, then the
		// rest by name, so Main's [Cats] and Cats's [Mice] come before those pages are read.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Finds the refresh thread by its name, the source prefix plus -refresh; if that
			// thread has already ended it is not listed, and nothing is waited for.
			if (t.getName().equals(source.getPrefix() + "-refresh")) {
				t.join();
			}
		}

		// Each name must map to exactly one item, so an item created when a link was first seen is
		// reused when its page is read.
		for (String[] page : pages) {
			assertEquals(page[0], 1, Iterators.toSet(this.myBase.nameIndex().searchItemIdsByName(CanonicalName
					.create(page[0]), this.myBase.contentResolver())).size());
			assertEquals(page[1], WikiItem.getWikiSource(item(page[0])));
		}
		// The recorded links point at those same single items.
		assertEquals(Set.of(item("Cats").getId()), Iterators.toSet(item("Main").getRelatedBy(
				CDS.INSTANCE.hasManualLinkTarget)));
		assertEquals(Set.of(item("Animals").getId(), item("Mice").getId()), Iterators.toSet(item("Cats")
				.getRelatedBy(CDS.INSTANCE.hasManualLinkTarget)));
	}

	@Test
	public void pageDirectoryOfTwoPagesIsImportedWithLinksAndWrittenBackAsNewVersion() throws IOException {
		File dir = this.tmp.newFolder("wiki");
		// The file name encodes the page name, with + for the space and %C3%A4 for the UTF-8 ä, so
		// the page is Other Päge.
		File mainFile = new File(dir, "Main.txt"), otherFile = new File(dir, "Other+P%C3%A4ge.txt");
		Files.write(mainFile.toPath(), "Welcome".getBytes(StandardCharsets.UTF_8));
		Files.write(otherFile.toPath(), "Back to [Main]".getBytes(StandardCharsets.UTF_8));
		// A fixed modification time lets the test find it again in an attribute and on the
		// archived copy.
		mainFile.setLastModified(1000000000000L);
		// Only Other Päge is selected, yet size 2 is expected, because Main is among the
		// built-ins.
		JspWikiSource source = createSource(dir, "Other Päge");
		assertEquals(2, source.size());
		for (ISourceItem page : source) {
			page.readDataToMyBase(this.myBase.itemSet());
		}

		IItem main = item("Main"), other = item("Other Päge");
		assertEquals("Welcome", WikiItem.getWikiSource(main));
		assertEquals("Back to [Main]", WikiItem.getWikiSource(other));
		assertEquals(Set.of(main.getId()), Iterators.toSet(other.getRelatedBy(CDS.INSTANCE.hasManualLinkTarget)));
		// The first import records version 1 and the file's modification time.
		assertEquals(XV.toValue(1L), main.getAttribute(VocabularySourceJspWiki.ATTRIBUTE_JSPWIKI_VERSION.id()));
		assertEquals(XV.toValue(1000000000000L), main.getAttribute(VocabularySourceJspWiki.ATTRIBUTE_JSPWIKI_LASTMODIFIED
				.id()));
		// unchanged in the wiki since the import: up to date
		assertTrue(new JspWikiSourceItem(source, "Main").isUpToDate(this.myBase.itemSet()));

		// Changes the wiki text in the base only; Main.txt still holds Welcome.
		WikiItem.setWikiSource(main, "Welcome, see [Other Päge]", false);
		// The page name is given in lower case here, and Main.txt is still expected to be the file
		// written.
		new JspWikiSourceItem(source, "main").writeBackToSource(this.myBase.itemSet());
		assertEquals("Welcome, see [Other Päge]", read(mainFile));
		// The previous text is archived as OLD/<page>/<version>.txt with its old modification
		// time, and the version attribute rises to 2 along with the new file time.
		File old = new File(dir, "OLD/Main/1.txt");
		assertEquals("Welcome", read(old));
		assertEquals(1000000000000L, old.lastModified());
		assertEquals(XV.toValue(2L), main.getAttribute(VocabularySourceJspWiki.ATTRIBUTE_JSPWIKI_VERSION.id()));
		assertEquals(XV.toValue(mainFile.lastModified()), main.getAttribute(
				VocabularySourceJspWiki.ATTRIBUTE_JSPWIKI_LASTMODIFIED.id()));
	}

}
