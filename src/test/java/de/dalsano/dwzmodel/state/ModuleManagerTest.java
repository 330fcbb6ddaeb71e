/*
 * Boots ModuleManager against temporary data folders and follows a file through its life. It
 * checks built-in items after boot, an auto-save that survives a crash copy, close and reopen, a
 * corrupt history, versions, copy, export and import. The boot helper sets the global DATA_DIR
 * config just before each boot and fails the test unless the reporter ends in success. Items are
 * created under the manager's write lock. Search and name lookups then read the base to check what
 * each step kept.
 */
package de.dalsano.dwzmodel.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.dwz1.DwzApp;
import de.dalsano.dwzmodel.DwzModel;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.io.DwzFileFormats;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IItem;
import de.dalsano.kfacet.impl.wiki.WikiFacet;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.textsearch.Match;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkListener;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.io.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.index.iterator.IFilter;
import org.zallalix.env.Env;

public class ModuleManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The config is global, so each boot sets the folder again right before booting; the last
	 * value set wins.
	 */
	private static ModuleManager boot(ModuleManager mm, File dataDir) {
		Env.get().conf().set(ConfParamsDwzModel.DATA_DIR, dataDir.getAbsolutePath());
		IoProgressReporter iop = new IoProgressReporter();
		mm.boot(iop);
		// Marks success only if no error was reported during boot, so isSuccess reflects the boot
		// itself.
		iop.reportProgressSuccessIfNoErrorSoFar();
		assertTrue("boot failed: " + iop.getException(), iop.isSuccess());
		return mm;
	}

	private static XId createItem(ModuleManager mm, String name) {
		// The lock is released in finally, so a failing item creation does not leave the write
		// lock held.
		mm.locks().writeLock().lock();
		try {
			return MyBases.createNameItem(mm.getMyBase(), name, ChangeDatas.createWithCreationDate_Now("test", "test")).getId();
		} finally {
			mm.locks().writeLock().unlock();
		}
	}

	/** full-text search, which also looks into wiki text */
	private static boolean finds(ModuleManager mm, String word, XId id) {
		// Returns true as soon as any returned match carries the given id.
		for (Match<XId> m : mm.getMyBase().searchEngine().searchMatches(word, 10, (IFilter<XId>) null)) {
			if (m.getValue().equals(id)) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasItemNamed(ModuleManager mm, String name) {
		// Any item with exactly this name counts, however many there are.
		return !MyBases.getItemIdsByName(mm.getMyBase(), name).isEmpty();
	}

	@Test(timeout = 120000)
	public void bootCreatesBuiltInsAndItemsSurviveAutosaveAndClose() throws Exception {
		File data = tmp.newFolder("data");
		ModuleManager mm = boot(new ModuleManager(), data);
		IMyBase myBase = mm.getMyBase();
		// The built-in hasType relation must exist right after boot.
		assertNotNull(myBase.itemSet().getItemById(CDS.INSTANCE.hasType));
		assertNotNull(mm.getFiles().getActiveLocalname());
		XId zebra = createItem(mm, "Zebra crossing");
		// "marsupial" appears only in the wiki text, not in the name, so the search hit proves
		// that wiki text is indexed.
		WikiFacet.setWikiSource(myBase.itemSet().getItemById(zebra), "Stripes for a marsupial");
		assertTrue(finds(mm, "marsupial", zebra));

		// a second boot changes nothing
		boot(mm, data);
		// Booting an already booted manager must keep the same base instance.
		assertSame(myBase, mm.getMyBase());

		// what the auto-save wrote is found after a crash, with the history
		mm.stateManager.save(false);
		// The auto-save writes AUTOSAVED_CHANGES into the folder of the active file.
		File dir = new File(data, mm.getFiles().getActiveLocalname());
		assertTrue(new File(dir, DwzFileFormats.AUTOSAVED_CHANGES.getDefaultFileName()).isFile());
		File crashed = tmp.newFolder("crashed");
		// The copy is what a restart after a crash finds: the auto-saved changes are not yet
		// merged into the history.
		FileUtils.copyDirectory(data, crashed);
		// a damaged revision note does not keep the file closed
		Files.write(new File(crashed, dir.getName() + "/" + DwzFileFormats.PROJECT_PROPERTIES.getDefaultFileName()).toPath(), new byte[] { -1, -2 });
		// The bytes -1 and -2 make the properties file unreadable, yet boot must still succeed and
		// recover the item.
		ModuleManager afterCrash = boot(new ModuleManager(), crashed);
		assertTrue(hasItemNamed(afterCrash, "Zebra crossing"));
		assertNotNull(afterCrash.getMyBase().itemSet().getItemById(CDS.INSTANCE.hasType));

		// close merges into the history; the next start opens the same file
		mm.stateManager.doClose(myBase, new IoProgressReporter());
		// doClose merges the auto-saved changes into the history, removes the autosave file and
		// leaves no active file.
		assertFalse(mm.getFiles().hasActiveFile());
		assertFalse(new File(dir, DwzFileFormats.AUTOSAVED_CHANGES.getDefaultFileName()).exists());
		ModuleManager next = boot(new ModuleManager(), data);
		// A new manager on the same folder reopens the closed file by name, with both the item and
		// its wiki text.
		assertEquals(dir.getName(), next.getFiles().getActiveLocalname());
		assertTrue(hasItemNamed(next, "Zebra crossing"));
		assertTrue(finds(next, "marsupial", zebra));
	}

	@Test(timeout = 120000)
	public void dwzAppAndDwzModelFindTheItem() throws Exception {
		// The static DwzApp and DwzModel calls below must see this manager's items, so the shared
		// instance from get() is the one booted.
		ModuleManager mm = boot(ModuleManager.get(), tmp.newFolder("app"));
		XId id = createItem(mm, "Quokka island");
		boolean found = false;
		for (IItem item : DwzApp.getItemsByName("Quokka island")) {
			found |= item.getId().equals(id);
		}
		assertTrue(found);

		// The lower-case prefix "quok" finds "Quokka island" as the first match.
		assertEquals(id, DwzModel.autocompleteMatches("quok", 5, null).get(0).getValue());
		Set<Match<XId>> prefetch = DwzModel.autocompletePrefetchMatches(x -> x.equals(id));
		assertEquals(1, prefetch.size());
		assertTrue(prefetch.iterator().next().getMatchedStrings().contains("quokka"));
		assertTrue(DwzModel.toLink(id, ILinkListener.LinkCause.app).toString().contains(">Quokka island</a>"));
		// Ids that name no item still give link output that contains the id, or the query and
		// relation marked as missing.
		assertTrue(DwzModel.toLink_Value(Base.toId("noItem"), "query").toString().contains("noItem"));
		assertTrue(DwzModel.toLink(Base.toId("noItem"), "query", "rel").toString().contains("'query rel missing'"));
	}

	@Test(timeout = 120000)
	public void corruptFileIsReportedAndTheBaseStaysUsable() throws Exception {
		File data = tmp.newFolder("corrupt");
		File dir = new File(data, "broken");
		dir.mkdirs();
		// Plain text in place of a history, plus workspace properties naming "broken" as the
		// active file, so boot tries to load it.
		Files.write(new File(dir, DwzFileFormats.HISTORY.getDefaultFileName()).toPath(), "no changes here".getBytes());
		Files.write(new File(data, "workspace.properties").toPath(), "activeFile=broken\n".getBytes());

		ModuleManager mm = new ModuleManager();
		Env.get().conf().set(ConfParamsDwzModel.DATA_DIR, data.getAbsolutePath());
		IoProgressReporter iop = new IoProgressReporter();
		// Boots directly rather than through the helper, because this boot is expected to fail.
		mm.boot(iop);
		iop.reportProgressSuccessIfNoErrorSoFar();
		assertFalse(iop.isSuccess());
		assertNotNull(iop.getException());
		// After the failure the write lock must be free and no file active; the cast relies on
		// locks() returning a ReentrantReadWriteLock.
		assertFalse(((ReentrantReadWriteLock) mm.locks()).isWriteLocked());
		assertNull(mm.getFiles().getActiveLocalname());
		// a new file can still be made
		assertTrue(mm.getFiles().doCreateNew());
		assertNotNull(mm.getMyBase().itemSet().getItemById(CDS.INSTANCE.hasType));
	}

	@Test(timeout = 120000)
	public void versionsCopyExportAndImport() throws Exception {
		ModuleManager mm = boot(new ModuleManager(), tmp.newFolder("files"));
		FileManager files = mm.getFiles();
		String original = files.getActiveLocalname();
		// The newest listed revision before any change. The pause that follows separates the new
		// change in time from it.
		long before = files.listVersions(Long.MAX_VALUE, 0).get(0).getRev();
		Thread.sleep(20);
		createItem(mm, "Narwhal tusk");

		List<FileVersion> versions = files.listVersions(10, 0);
		assertTrue(versions.size() >= 2);
		FileVersion newest = versions.get(0);
		// The new newest version starts from the revision read before the item was made.
		assertEquals(before, newest.getFromRev());
		assertTrue(newest.getSummaryModel().getChildren().hasNext());

		// the current state as KGIF into the public folder
		FileManager.CopyResult export = files.doCopyTo(-1, "export", "kgif", new IoProgressReporter());
		// -1 copies the current state; a KGIF target lands in the public folder.
		assertTrue(new File(files.getPublicDir(), export.targetName).isFile());

		// a copy of the revision before the item is opened
		FileManager.CopyResult copy = files.doCopyTo(before, "old", DwzFileFormats.HISTORY.getName(), new IoProgressReporter());
		// Copying an older revision opens the copy, so "old" becomes active and lacks the item
		// made afterwards.
		assertEquals(before, copy.targetRev);
		assertEquals("old", files.getActiveLocalname());
		assertFalse(hasItemNamed(mm, "Narwhal tusk"));
		assertEquals(2, files.listFiles().size());
		// A copy onto an existing name, here the first file, gives null.
		assertNull(files.doCopyTo(-1, original, DwzFileFormats.HISTORY.getName(), new IoProgressReporter()));

		// importing the export brings the item back
		assertTrue(files.doImportBuiltin(null, export.targetName, new IoProgressReporter()));
		// The import goes into the open "old" file and restores the item from the export.
		assertTrue(hasItemNamed(mm, "Narwhal tusk"));
		assertFalse(files.doOpen("no-such-file", new IoProgressReporter()));
	}

}
