package de.dalsano.dwz1.webgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtevex.common.server.local.LocalServer;

import de.dalsano.dwz1.server.BaseDenkWerkZeugServer;
import de.dalsano.dwzmodel.state.FileManager;
import de.dalsano.dwzmodel.state.ModuleManager;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

/**
 * The server of a web UI test class, started on a fresh data folder, and the HTTP calls its tests
 * make; redirects are not followed.
 */
public abstract class WebGuiTestBase {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	protected static final HttpClient http = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();
	protected static LocalServer server;
	protected static String base;

	protected static void startServer() throws Exception {
		BaseDenkWerkZeugServer.configure("jettyPort=0", "shutDownServerPort=0",
				"dwz-dataDir=" + tmp.newFolder("data").getAbsolutePath());
		server = BaseDenkWerkZeugServer.start();
		base = server.getUrl().substring(0, server.getUrl().length() - 1);
	}

	/** @return the files of the model that /boot booted */
	protected static FileManager bootModel() throws Exception {
		assertTrue(page("/boot").contains("done: success"));
		FileManager files = ModuleManager.get().getFiles();
		// another test class in this JVM may have booted the model on a data folder now deleted
		if (files.hasActiveFile()) {
			new File(files.getPublicDir().getParentFile(), files.getActiveLocalname()).mkdirs();
		}
		return files;
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	protected static HttpResponse<String> send(HttpRequest.Builder b) throws Exception {
		return http.send(b.build(), HttpResponse.BodyHandlers.ofString());
	}

	protected static HttpResponse<String> get(String path) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : base + path)));
	}

	/** @param form names and values */
	protected static HttpRequest.Builder form(String path, String... form) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			b.append(i == 0 ? "" : "&").append(form[i]).append('=').append(enc(form[i + 1]));
		}
		return HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(b.toString()));
	}

	/** @param form names and values */
	protected static HttpResponse<String> post(String path, String... form) throws Exception {
		return send(form(path, form));
	}

	/** @return the path of the new item's page */
	protected static String create(String name) throws Exception {
		String path = location(post("/items", "content", name, "create", "true"));
		assertTrue(path, path.startsWith("/item/"));
		return path;
	}

	protected static String location(HttpResponse<String> r) {
		assertEquals(r.body(), 302, r.statusCode());
		return r.headers().firstValue("Location").get().replace(base, "");
	}

	protected static String page(String path) throws Exception {
		HttpResponse<String> r = get(path);
		assertEquals(r.body(), 200, r.statusCode());
		return r.body();
	}

	protected static String find(String regex, String s) {
		Matcher m = Pattern.compile(regex).matcher(s);
		assertTrue(regex + " in " + s, m.find());
		return m.group(1);
	}

	protected static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
