/*
 * Drives the web UI end to end over HTTP against one server, started once for the class on a fresh
 * data folder, and checks status codes, redirect targets and fragments of the returned HTML. The
 * tests run in name order and share the model the server holds, so items created by one test stay
 * visible to later ones, and z_shutdown has to come last because it stops the server. The base
 * class helpers never follow redirects, so each step asserts the 302 and reads its Location
 * itself. A few tests also reach into the model directly and take its read or write locks, to
 * check that the server's edits wait for those locks and release them.
 */
package de.dalsano.dwz1.webgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.valtevex.common.server.services.crashreport.ClientErrorResource;

import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.dwz1.webgui.server.item.ItemResource;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.MyBaseComponent;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runners.MethodSorters;

/**
 * The pages of the web UI through the server as it starts, on a fresh data folder; the last test
 * shuts it down.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WebGuiTest extends WebGuiTestBase {

	/**
	 * Both responses are fetched once before any test runs: home is the answer to "/", and boot is
	 * the page its Location header names. This lets a_ check the very first visit.
	 */
	private static HttpResponse<String> home, boot;

	@BeforeClass
	public static void startAndBoot() throws Exception {
		// startServer has to run before any get, because it sets base, which every relative path
		// is appended to.
		startServer();
		home = get("/");
		// The Location header here is a relative path, and get prefixes base unless the path
		// starts with "http".
		boot = get(home.headers().firstValue("Location").get());
	}

	/** @return the page the redirect leads to */
	private static String follow(HttpResponse<String> r) throws Exception {
		// location asserts a 302 first, so follow fails at once on a response that is not a
		// redirect. The body is used as the assertion message, so a failure shows what the server
		// sent.
		HttpResponse<String> page = get(location(r));
		assertEquals(page.body(), 200, page.statusCode());
		return page.body();
	}

	@Test
	public void a_homeBootsAndLandsOnTagCloud() throws Exception {
		// The target URL arrives percent-encoded, so the boot page knows where to continue after
		// booting.
		assertEquals("/boot?targetUrl=%2Fitems%2Ftagcloud", location(home));
		assertEquals(200, boot.statusCode());
		// The boot page moves on by script rather than by a redirect, so the test looks for the
		// JavaScript assignment.
		assertTrue(boot.body(), boot.body().contains("window.location.href='/items/tagcloud'"));
		String cloud = page("/items/tagcloud");
		assertTrue(cloud.contains("<title>Items - DenkWerkZeug</title>"));
		// On a fresh data folder the tag cloud must not list the built-in item hasRelated.
		assertFalse("no built-in items", cloud.contains(">hasRelated<"));
		assertEquals(200, get("/s/bootstrap/3.4.1/css/bootstrap.min.css").statusCode());
	}

	@Test
	public void b_createViewAndRefuseEmptyName() throws Exception {
		String alpha = create("Alpha");
		assertTrue(page(alpha).contains("<h1>Alpha</h1>"));
		assertTrue(page("/items/tagcloud").contains(">Alpha</a>"));
		// Creating a name that already exists returns the same item path; no second item is made.
		assertEquals(alpha, create("Alpha"));
		// A blank name is refused with 400. A post without create=true gets a message and creates
		// nothing.
		HttpResponse<String> refused = post("/items", "content", " ", "create", "true");
		assertEquals(400, refused.statusCode());
		assertTrue(refused.body().contains("This cannot be the name of an item"));
		assertTrue(post("/items", "content", "x").body().contains("Create flag was not true"));
		// The page for an unknown name offers that name back in a form field.
		String missing = page("/item/NoSuchItem");
		assertTrue(missing.contains("There is no item") && missing.contains("value=\"NoSuchItem\""));
	}

	@Test
	public void c_editWikiTextWholeAndOneSection() throws Exception {
		String beta = create("WikiTarget");
		String item = create("WikiPage");
		String edit = page(item + "?command=edit");
		// The whole-text edit form spans start 0 to end -1, where -1 stands for the end of the
		// text.
		assertTrue(edit.contains("name=\"start\" value=\"0\"") && edit.contains("name=\"end\" value=\"-1\""));
		String section1 = "!!! Intro\nSome text\n* one\n* two\n";
		String section2 = "!! Links\nSee [WikiTarget]\n";
		assertEquals(item, location(post(item + "/wiki", "wikiSyntax", section1 + section2)));
		String view = page(item);
		// A "!!!" heading renders as h2, "*" lines render as list items, and [WikiTarget] becomes
		// a link to that item's path.
		assertTrue(view, view.contains("<h2> Intro</h2>") && view.contains(">one</li>") && view.contains("href='" + beta + "'>WikiTarget</a>"));

		// Section edit links carry character offsets. section1 is 10+10+6+6 = 32 characters long,
		// so the second section is edited with start=32&end=-1 and the first with start=0&end=32.
		String link = item + "?command=edit&start=" + section1.length() + "&end=-1";
		assertTrue(view.contains("href='" + link + "'"));
		assertTrue(view.contains("href='" + item + "?command=edit&start=0&end=" + section1.length() + "'"));
		edit = page(link);
		assertTrue(edit.contains(">\n!! Links\nSee [WikiTarget]\n</textarea>"));
		// The version number shown in the edit form is posted back together with the section edit.
		String version = find("name=\"version\" value=\"(\\d+)\"", edit);
		// Replacing the range from 32 to the end changes only the second section. The check below
		// confirms that the first section is kept unchanged.
		post(item + "/wiki", "wikiSyntax", "!! Changed\n", "start", "" + section1.length(), "end", "-1", "version", version);
		edit = page(item + "?command=edit");
		assertTrue(edit, edit.contains(">\n" + section1 + "!! Changed\n</textarea>"));
	}

	@Test
	public void d_renameAndDelete() throws Exception {
		String item = create("OldName");
		// Renaming through /content keeps the item's path; only the heading changes.
		assertEquals(item, location(post(item + "/content", "content", "NewName")));
		assertTrue(page(item).contains("<h1>NewName</h1>"));
		CompletableFuture<HttpResponse<String>> delete;
		// The test thread holds the model's read lock, so the asynchronous delete must still be
		// pending after 500 ms, which shows the server waits for the write lock. The finally block
		// releases the lock even if the assertion fails; otherwise the delete, and every later
		// test, would hang.
		ModuleManager.get().locks().readLock().lock();
		try {
			delete = http.sendAsync(HttpRequest.newBuilder(URI.create(base + item + "?command=delete")).build(),
					HttpResponse.BodyHandlers.ofString());
			Thread.sleep(500);
			assertFalse("the delete waits for a reader", delete.isDone());
		} finally {
			ModuleManager.get().locks().readLock().unlock();
		}
		// Once the lock is released, the delete completes and redirects to the tag cloud.
		assertEquals("/items/tagcloud", location(delete.get()));
		assertTrue(page(item).contains("There is no item"));
	}

	@Test
	public void e_relations() throws Exception {
		String a = create("RelSource"), b = create("RelTarget"), c = create("RelThird");
		// The relation name becomes an item of its own, and byName reaches it by redirect.
		assertEquals(a, location(post(a + "/relation", "relName", "knows", "oName", "RelTarget")));
		String relPage = follow(get("/items/byName?name=knows"));
		assertTrue(relPage.contains("<h1>knows</h1>"));
		// The relation page's form action yields /relation/<id>, which is used later to add a
		// statement.
		String rel = find("action=\"(/relation/[^\"]+)\"", relPage);
		String view = page(a);
		// Item ids are the paths without "/item/". The source shows the statement as a forward row
		// and the target shows it as a backward row.
		assertTrue(view, view.contains("<tr class=\"forward\">") && view.contains(b.replace("/item/", "")));
		assertTrue(page(b).contains("<tr class=\"backward\">") && page(b).contains(a.replace("/item/", "")));

		String relId = rel.replace("/relation/", "");
		// Posting to an existing relation of a with a new oName adds RelThird as a further target.
		post(a + "/relation/" + relId, "oName", "RelThird", "inverse", "false");
		assertTrue(page(a).contains(c.replace("/item/", "")));

		// Pattern.quote keeps the ids literal inside the regex that finds the delete link for
		// target b.
		String remove = find("href='(" + Pattern.quote(a) + "/relation/[^']+" + Pattern.quote(b.replace("/item/", "")) + "/delete)'", page(a));
		assertEquals(a, location(get(remove)));
		view = page(a);
		assertFalse(view.contains(b.replace("/item/", "")));
		assertTrue(view.contains(c.replace("/item/", "")));
		get(find("href='(/item/\\w+/relation/" + relId + c.replace("/item", "") + "/delete)'", page(c)));
		// Deleting the statement from the target's page removes it from the source's page as well.
		assertFalse("removed from the target's page", page(a).contains(c.replace("/item/", "")));

		// Posting subject and object names to the relation's form creates a statement and
		// redirects to the relation item, whose page then lists that statement.
		assertEquals("/item/" + relId, location(post(rel, "sName", "StmtSubject", "oName", "StmtObject")));
		relPage = page("/item/" + relId);
		assertTrue(relPage, relPage.contains("Statements with this relation") && relPage.contains("StmtSubject")
				&& relPage.contains("StmtObject"));
	}

	@Test
	public void f_propertiesAndAttributes() throws Exception {
		String item = create("Props");
		assertEquals(item, location(post(item + "/property", "pName", "colour", "pValue", "red")));
		String view = page(item);
		// The property's own form action, which holds its id, is read from the page. Posting an
		// empty oValue there clears the value.
		String action = find("action=\"(" + Pattern.quote(item) + "/property/[^\"]+)\"", view);
		assertTrue(view.contains("value=\"red\""));
		assertEquals(item, location(post(action, "oValue", "")));
		assertFalse(page(item).contains("value=\"red\""));

		// An attribute is addressed by name in the path, and posting an empty value removes it.
		assertEquals(item, location(post(item + "/attribute/myAttribute", "value", "blue")));
		view = page(item);
		assertTrue(view.contains("myAttribute") && view.contains("value=\"blue\""));
		post(item + "/attribute/myAttribute", "value", "");
		assertFalse(page(item).contains("myAttribute"));
		// An attribute path that is not an id gives 500. The body is read as a stream because only
		// the status matters.
		assertEquals(500, http.send(HttpRequest.newBuilder(URI.create(base + item + "/attribute/not%20an%20id"))
				.POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofInputStream()).statusCode());
		// The test waits up to 5 s for the write lock, which shows the failed request let go of
		// the model. It unlocks straight away so later requests are not blocked.
		assertTrue("a failed request releases the model lock", ModuleManager.get().locks().writeLock().tryLock(5, TimeUnit.SECONDS));
		ModuleManager.get().locks().writeLock().unlock();

		// The resource methods are called directly, with null for the first two arguments and bad
		// ids or unknown names. Each call must throw, and none may leave the lock write-held.
		ItemResource r = new ItemResource();
		// The cast relies on locks() returning a ReentrantReadWriteLock, which is what provides
		// isWriteLocked and isWriteLockedByCurrentThread.
		ReentrantReadWriteLock lock = (ReentrantReadWriteLock)ModuleManager.get().locks();
		try {
			for (ThrowingRunnable failing : new ThrowingRunnable[] {
					() -> r.editPage_POST(null, null, "not an id", "text", "0", "-1", "-1"),
					() -> r.propertySetValueById_POST(null, null, "NoSuchItem", "colour", "red"),
					() -> r.attributeSetValueById_POST(null, null, "NoSuchItem", "myAttribute", "blue"),
					() -> r.setStringContent_POST(null, null, "NoSuchItem", "text"),
					() -> r.relationRemoveTarget_POST(null, null, "not an id", "knows", "Props") }) {
				assertThrows(RuntimeException.class, failing);
				assertFalse("the failed edit released its lock", lock.isWriteLocked());
			}
		} finally {
			// The write lock is reentrant, so the current thread may hold it several times. Every
			// hold is released, so a failed assertion cannot block the tests that follow.
			while (lock.isWriteLockedByCurrentThread()) {
				lock.writeLock().unlock();
			}
		}
	}

	@Test
	public void g_itemsByName() throws Exception {
		String one = create("Unique");
		assertEquals(one, location(get("/items/byName?name=Unique")));
		// A name with no item redirects to full-text search for it, and a full-text search with a
		// single hit redirects to that item.
		assertEquals("/query/items/fulltext?query=Nowhere", location(get("/items/byName?name=Nowhere")));
		assertEquals(one, location(get("/query/items/fulltext?query=Unique")));
		// The UI returns the existing item for a duplicate name, so two items named Twin are
		// created directly in MyBase while holding its write lock.
		ModuleManager.get().locks(MyBaseComponent.MyBase).writeLock().lock();
		try {
			for (int i = 0; i < 2; i++) {
				MyBases.createNameItem(ModuleManager.get().getMyBase(), "Twin", ChangeDatas.createWithCreationDate_Now("test", "test"));
			}
		} finally {
			ModuleManager.get().locks(MyBaseComponent.MyBase).writeLock().unlock();
		}
		String list = page("/items/byName?name=Twin");
		// Splitting on the link gives one more piece than there are links, so two Twin links yield
		// 3 pieces, and 3 minus 1 is 2.
		assertEquals(2, list.split(">Twin</a>").length - 1);
		// Without a name parameter, byName falls back to the tag cloud.
		assertEquals("/items/tagcloud", location(get("/items/byName")));
	}

	@Test
	public void h_maintenanceCommands() throws Exception {
		String index = page("/items");
		// Each maintenance command must be linked from /items, and its page must confirm it with
		// "Done".
		for (String c : new String[] { "deleteBuiltins", "addBuiltins", "fixOldCrap", "forceInference", "parseAllWikiContent" }) {
			assertTrue(index.contains("href=\"/items/" + c + "\""));
			assertTrue(c, page("/items/" + c).contains("Done: <code>" + c + "</code>"));
		}
	}

	@Test
	public void i_aboutStatsGuide() throws Exception {
		String about = page("/about");
		assertTrue(about.contains("Version 1.6.3") && about.contains("jQuery") && about.contains("MIT License"));
		String stats = page("/stats");
		assertTrue(stats.contains("Statements</th><td>") && stats.contains("Items</th><td>"));
		// The close guide page exists, while an unknown guide name gives 404.
		assertTrue(page("/guide/close").contains("The knowledge file is closed"));
		assertEquals(404, get("/guide/nothing").statusCode());
	}

	@Test
	public void j_systemInference() throws Exception {
		assertTrue(page("/system/stop?param=inf").contains("Done: <code>stop inf</code>"));
		assertTrue(page("/system/start?param=inf").contains("Done: <code>start inf</code>"));
		assertTrue(page("/system?param=stats").contains("Memory statistics written"));
		assertTrue(page("/system").contains("href=\"/system/start?param=inf\""));
	}

	@Test
	public void k_shell() throws Exception {
		create("ShellItem");
		// The script is evaluated with mybase and input in scope. ShellItem was created once in
		// this class, so the name lookup finds one id.
		HttpResponse<String> r = post("/shell", "script", "\"n=\" + MyBases.getItemIdsByName(mybase, input).size()", "input",
				"ShellItem");
		assertTrue(r.body(), r.body().contains("<pre id=\"result\">n=1</pre>"));
		assertTrue(page("/shell").contains("<textarea"));
	}

	@Test
	public void l_crashReportHoldsServerSettings() {
		// The crash-report data map carries the runtime port setting. With jettyPort=0 that
		// setting must be the port the server actually got.
		String port = ClientErrorResource.createDataMap("r", null).get("zallalixRuntimeConfigjettyPort");
		assertEquals(String.valueOf(server.getPort()), port);
	}

	@Test
	public void z_shutdown() throws Exception {
		// The shutdown page answers before the server has stopped, so the test polls up to 50
		// times at 100 ms, 5 s in all.
		assertTrue(page("/shutdown").contains("DenkWerkZeug has stopped"));
		for (int i = 0; i < 50 && !server.isStopped(); i++) {
			Thread.sleep(100);
		}
		assertTrue(server.isStopped());
	}

}
