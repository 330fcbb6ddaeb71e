/*
 * Exercises the file commands of the web UI against a server started on a fresh data folder, with
 * its model booted once before any test. The tests run in name order and share the FileManager
 * returned by bootModel, reading its active file name to see each command take effect; closing the
 * file is tested last because it leaves no file open. Long-running commands take a progress token
 * chosen by the test, and /progress is polled with that token after the command's page returns.
 * Exports, copies and imports are checked by parsing the output as RDF or XML, or by finding the
 * imported items through the UI.
 */
package de.dalsano.dwz1.webgui.server.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.dalsano.dwz1.webgui.WebGuiTestBase;
import de.dalsano.dwzmodel.state.FileManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.openrdf.model.Value;
import org.openrdf.rio.RDFFormat;
import org.openrdf.rio.Rio;
import org.w3c.dom.Document;

/**
 * The file pages through the server on a booted model: one test per command of FileResource.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FileWebGuiTest extends WebGuiTestBase {

	/**
	 * The booted model's file state, read after each command to see which file is active.
	 */
	private static FileManager files;

	@BeforeClass
	public static void startAndBoot() throws Exception {
		startServer();
		files = bootModel();
	}

	/**
	 * Reports the progress of the command that was started with this token; the tests expect
	 * "done: success" at its end.
	 */
	private static String progress(String token) throws Exception {
		return page("/progress?_progressToken_=" + token);
	}

	/**
	 * Builds a multipart body by hand with boundary XyZ. The filename's extension decides the
	 * importer, as the unknown extension in h_ shows.
	 */
	private static HttpResponse<String> upload(String filename, String content, String token) throws Exception {
		String body = "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + filename
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + content + "\r\n--XyZ--\r\n";
		return send(HttpRequest.newBuilder(URI.create(base + "/file/upload?_progressToken_=" + token))
				.header("Content-Type", "multipart/form-data; boundary=XyZ").POST(HttpRequest.BodyPublishers.ofString(body)));
	}

	/** @return if the text parses as RDF and has the literal as an object */
	private static boolean rdfHasLiteral(String rdf, RDFFormat format, String literal) throws Exception {
		// The text is parsed with an empty base URI. Any statement whose object's string value
		// equals the literal counts, whatever its subject or predicate.
		for (Value v : Rio.parse(new StringReader(rdf), "", format).objects()) {
			if (v.stringValue().equals(literal)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void a_createNew() throws Exception {
		String before = files.getActiveLocalname();
		// The new file's name is read from the page's strong tag and must differ from the name
		// active before.
		String created = find("new knowledge file <strong>([^<]+)</strong>", page("/file?command=createNew"));
		assertEquals(created, files.getActiveLocalname());
		assertFalse(created.equals(before));
	}

	@Test
	public void b_listAndOpen() throws Exception {
		String list = page("/file?command=open");
		String active = files.getActiveLocalname();
		assertTrue(list.contains(">" + active + "</a> <span class=\"label label-primary\">open"));
		// The negative lookahead skips the link to the active file, so a different file is opened;
		// a_ left the earlier file in the list. In the HTML attribute the separator appears as
		// &amp;, which is turned back into & before the request.
		String other = find("<a href='(/file\\?command=open&amp;filename=(?!" + active + "&)[^']+)'>", list).replace("&amp;", "&");
		// The progress token is already part of the open link, so it is read from there.
		String token = find("_progressToken_=([\\w-]+)", other);
		assertTrue(page(other).contains("Opening"));
		assertTrue(progress(token).endsWith("done: success"));
		assertEquals(find("filename=([^&]+)", other), files.getActiveLocalname());
	}

	@Test
	public void c_copyUnderNewNameAndInOtherFormat() throws Exception {
		create("CopyMe");
		// A copy in DwzHistory format keeps the plain name copyA and becomes the open file, so the
		// item created before copying appears in its tag cloud.
		String copied = page("/file?command=copyTo&filename=copyA&format=DwzHistory&_progressToken_=c1");
		assertTrue(copied, copied.contains("as <strong>copyA</strong>") && copied.contains("The copy is now open"));
		assertEquals("copyA", files.getActiveLocalname());
		assertTrue(page("/items/tagcloud").contains(">CopyMe</a>"));

		// A turtle copy gets the .ttl extension, is written to the public directory and is read
		// back from there as RDF.
		assertTrue(page("/file?command=copyTo&filename=copyB&format=turtle").contains("as <strong>copyB.ttl</strong>"));
		assertTrue(rdfHasLiteral(new String(Files.readAllBytes(new File(files.getPublicDir(), "copyB.ttl").toPath()),
				StandardCharsets.UTF_8), RDFFormat.TURTLE, "CopyMe"));
		// Copying with rev=3 fails, and the failure is reported on an ordinary page.
		assertTrue(page("/file?command=copyTo&filename=copyC&format=turtle&rev=3").contains("Could not copy"));
	}

	@Test
	public void d_exportAndDownloadEachFormat() throws Exception {
		create("ExportMe");
		// Each export link carries a filename and a format. The TreeSet collects the formats in
		// sorted order, so the final check proves exactly three were offered.
		Matcher m = Pattern.compile("href=\"(/file\\?command=export&amp;filename=([^\"&]+)&amp;format=(\\w+))\"")
				.matcher(page("/file?command=export"));
		Set<String> formats = new TreeSet<String>();
		while (m.find()) {
			formats.add(m.group(3));
			HttpResponse<String> r = get(m.group(1).replace("&amp;", "&"));
			assertEquals(200, r.statusCode());
			// The download's Content-Disposition must name the file given in the link.
			assertTrue(r.headers().firstValue("Content-Disposition").get().contains("\"" + m.group(2) + "\""));
			// kgif is XML with a root element named kgif. Any other format is parsed as RDF:
			// turtle as Turtle, everything else as N-Triples.
			if (m.group(3).equals("kgif")) {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new ByteArrayInputStream(r.body().getBytes(StandardCharsets.UTF_8)));
				assertEquals("kgif", doc.getDocumentElement().getTagName());
				assertTrue(r.body().contains(">ExportMe</label>"));
			} else {
				assertTrue(m.group(3), rdfHasLiteral(r.body(), m.group(3).equals("turtle") ? RDFFormat.TURTLE
						: RDFFormat.NTRIPLES, "ExportMe"));
			}
		}
		assertEquals("[kgif, ntriples, turtle]", formats.toString());
	}

	@Test
	public void e_uploadKgif() throws Exception {
		// The node's label becomes the item's name, and its content becomes the item's text.
		HttpResponse<String> r = upload("mine.kgif.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kgif version=\"1.1.0\">"
				+ "<node id=\"upNode\"><label type=\"String\">Uploaded thing</label>"
				+ "<content parseType=\"jspwiki+dwz\" contentType=\"text/plain\">Came by upload</content></node></kgif>", "u1");
		assertTrue(r.body(), r.body().contains("Imported the upload"));
		assertTrue(progress("u1").endsWith("done: success"));
		// The name contains a space, so it is URL-encoded before byName looks it up.
		String item = page(location(get("/items/byName?name=" + enc("Uploaded thing"))));
		assertTrue(item.contains("Came by upload"));
	}

	@Test
	public void f_importBuiltin() throws Exception {
		String link = find("href=\"(/file\\?command=builtin&amp;filename=dwz-example.kgif.xml)\"", page("/file?command=builtin"));
		// Importing the built-in example redirects to the tag cloud, and the import's progress is
		// tracked under b1.
		assertEquals("/items/tagcloud", location(get(link.replace("&amp;", "&") + "&_progressToken_=b1")));
		assertTrue(progress("b1").endsWith("done: success"));
		assertTrue(page("/items/tagcloud").contains(">Knowledge file</a>"));
	}

	@Test
	public void g_versionsAfterTwoEdits() throws Exception {
		// The 1.2 s pauses keep the two bursts of edits apart, so the versions page with gap=1
		// lists them as separate rows.
		Thread.sleep(1200);
		String a = create("VersionA");
		String b = create("VersionB");
		location(post(a + "/property", "pName", "hue", "pValue", "blue"));
		location(post(a + "/property", "pName", "shade", "pValue", "dark"));
		Thread.sleep(1200);
		location(post(a + "/content", "content", "VersionA2"));
		location(post(a + "/property", "pName", "hue", "pValue", "red"));
		location(post(a + "/property", "pName", "shade", "pValue", ""));
		location(get(b + "?command=delete"));
		// Splitting on the row marker leaves the page head in piece 0. Piece 1 is the newest
		// version (the second burst: value changes, the rename and the delete) and piece 2 is the
		// first burst.
		String[] versions = page("/file?command=versions&gap=1").split("<tr class=\"version\">");
		assertTrue(versions[1], versions[1].contains("'name'>hue</span><span class='assign'></span><span class='oldValue'>blue</span><span class='arrow'></span><span class='newValue'>red<"));
		assertTrue(versions[1], versions[1].contains("'remove'><span class='name'>shade</span><span class='assign'></span><span class='oldValue'>dark<"));
		assertTrue(versions[2], versions[2].contains("'add'><span class='name'>hue</span><span class='assign'></span><span class='newValue'>blue<"));
		assertTrue(versions[1], versions[1].contains("<li>VersionA<span class='arrow'></span>VersionA2</li>"));
		assertTrue(find("(?s)<span class=\"removed\">(.*?)</span>", versions[1]).contains("<li>VersionB</li>"));
		String added = find("(?s)<span class=\"added\">(.*?)</span>", versions[2]);
		assertTrue(added, added.contains("<li>VersionA</li>") && added.contains("<li>VersionB</li>"));
	}

	@Test
	public void h_uploadOfUnknownFormatReportsError() throws Exception {
		// An unknown extension still gives a 200 page, and the reason appears in the progress
		// text.
		HttpResponse<String> r = upload("notes.weird", "just text", "u2");
		assertEquals(200, r.statusCode());
		assertTrue(r.body(), r.body().contains("Could not import the upload"));
		assertTrue(progress("u2").contains("There is no importer for 'notes.weird'"));
		// a broken file leaves nothing behind
		r = upload("half.kgif.xml", "<kgif version=\"1.1.0\"><node id=\"halfNode\"><label type=\"String\">Half thing</label></node><link", "u3");
		// The kgif breaks off after a complete node, yet that node must not reach the model.
		assertTrue(r.body(), r.body().contains("Could not import the upload"));
		assertFalse(page("/items/tagcloud").contains("Half thing"));
	}

	@Test
	public void i_closeLandsOnGuide() throws Exception {
		// Closing redirects to the close guide, leaves no active file and leaves no file marked
		// open in the list.
		assertEquals("/guide/close", location(get("/file?command=close")));
		assertTrue(page("/guide/close").contains("The knowledge file is closed"));
		assertFalse(files.hasActiveFile());
		assertFalse(page("/file?command=open").contains("label-primary"));
	}

}
