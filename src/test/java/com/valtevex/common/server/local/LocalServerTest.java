/*
 * Starts one LocalServer with the common apps before all tests, stops it after them, and checks
 * the server's routes over real HTTP: admin pages, debug mode, cron, redirects, client errors,
 * inbound mail, static files and shutdown. A log listener copies every logged message into a
 * shared thread-safe list, which the tests search for messages the server logs. The call helper
 * stores the last response code in a static field, so each test reads status only straight after
 * its own request.
 */
package com.valtevex.common.server.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sonicmetrics.core.shared.ISonicDB;
import com.sonicmetrics.core.shared.ISonicEvent;
import com.sonicmetrics.core.shared.impl.memory.SonicMemoryDB;
import com.valtevex.common.server.util.DebugMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zallalix.env.Env;
import org.zallalix.log.api.ILogListener;
import org.zallalix.log.api.LoggerFactory;

/** The common routes as the local server serves them, all in one Jetty. */
public class LocalServerTest {

	/**
	 * Copy-on-write, because server threads append to it while test threads read it.
	 */
	private static final List<String> logged = new CopyOnWriteArrayList<String>();

	private static LocalServer server;

	/**
	 * Response code of the most recent call; it is overwritten by every request.
	 */
	private static int status;

	@BeforeClass
	public static void start() throws Exception {
		// The proxy keeps the second argument of whatever listener method is called, whether or
		// not it is a message.
		LoggerFactory.addLogListener((ILogListener) Proxy.newProxyInstance(ILogListener.class.getClassLoader(),
				new Class<?>[] { ILogListener.class }, (p, m, a) -> {
					logged.add(String.valueOf(a[1]));
					return null;
				}));
		// Services are bound before the server starts, so the apps and the tests resolve them from
		// the same configuration.
		LocalServer.bindLocalServices(Env.get().conf());
		server = startServer();
	}

	private static LocalServer startServer() throws Exception {
		List<String> apps = new ArrayList<String>();
		for (Class<?> c : LocalServer.COMMON_APPS) {
			apps.add(c.getName());
		}
		// Every app class in COMMON_APPS is passed by name; the port arguments are 0.
		return new LocalServer("127.0.0.1", 0, 0, apps);
	}

	@AfterClass
	public static void stop() {
		// Stops only the shared server; the one from shutdownPortStopsServer stops itself.
		server.stop();
	}

	private static String call(String method, String path, String contentType, String body) throws IOException {
		// The path's leading slash is dropped before it is appended to the server URL, so
		// "/admin/conf" becomes "admin/conf".
		HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path.substring(1)).openConnection();
		// Redirects are not followed, so a 302 yields its Location header as the result instead of
		// the target page.
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod(method);
		// Every request carries session=abc, which the cookies page and the stored client errors
		// are checked for.
		c.setRequestProperty("Cookie", "session=abc");
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		status = c.getResponseCode();
		if (status == 302) {
			return c.getHeaderField("Location");
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Bodies of 4xx and 5xx answers come from the error stream, which can be null, hence the
		// null check.
		try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
			if (in != null) {
				in.transferTo(bytes);
			}
		} catch (IOException e) {
			// a failed request may be cut off after its error page
		}
		return bytes.toString(StandardCharsets.UTF_8);
	}

	private static String get(String path) throws IOException {
		return call("GET", path, null, null);
	}

	@Test
	public void adminPages() throws IOException {
		// Each admin page is identified by a fixed piece of text that it contains.
		assertTrue(get("/admin/conf").contains("runLocal"));
		assertTrue(get("/admin/settings").contains("Raw values"));
		assertTrue(get("/admin/systemvariables").contains("* java.class.path="));
		assertTrue(get("/admin/").contains("/admin/debugmode"));
		assertTrue(get("/admin/cookies").contains("session"));
		// fraction=1 is passed as a query parameter; the page must list usage in MB and servlet
		// context attributes.
		String mem = get("/admin/memspace/?fraction=1");
		assertTrue(mem, mem.contains("used (MB)") && mem.contains("servlet context attribute"));
	}

	@Test
	public void debugModeToggles() throws IOException {
		// Switching debug mode on must change both the DebugMode flag and the DEBUG_MODE setting.
		assertTrue(get("/admin/debugmode?mode=true").contains("Debug mode is now true"));
		assertTrue(DebugMode.isOn() && Env.get().conf().getBoolean("DEBUG_MODE"));
		get("/admin/debugmode?mode=false");
		assertTrue(!DebugMode.isOn());
	}

	@Test
	public void cronReachesMessageBus() throws IOException {
		// The path segment after /admin/cron/ is echoed back and sent on the 'server.cron' topic,
		// which logs it.
		assertEquals("Cron received 'x'", get("/admin/cron/x"));
		assertTrue(logged.contains("Message on 'server.cron': x"));
	}

	@Test
	public void safejump() throws IOException {
		// The percent-encoded target is decoded into the redirect's Location.
		assertEquals("http://example.org/a?b=c", get("/safejump?target=http%3A%2F%2Fexample.org%2Fa%3Fb%3Dc"));
		get("/safejump?target=nourl");
		// A target that is not a URL, and a missing target, both give 400.
		assertEquals(400, status);
		get("/safejump");
		assertEquals(400, status);
	}

	@Test
	public void errorReachesExceptionHandler() throws IOException {
		// the page has begun, so the handler appends its message to it
		assertTrue(get("/admin/errortest?error=npe").contains("An error occurred"));
		// The NullPointerException is also reported as a mail to admins, and that report shows up
		// in the log.
		assertTrue(logged.stream().anyMatch(s -> s.startsWith("Mail to admins [ServerError] java.lang.NullPointerException")));
	}

	@Test
	public void clientErrorIsStored() throws IOException {
		String answer = call("POST", "/clientError/123/", "application/x-www-form-urlencoded", "msg=boom&line=7");
		// The answer holds the stored error's id, which may be negative.
		assertTrue(answer, answer.matches("Logged error -?\\d+"));
		get("/clientError/124/?shortMsg=bang");
		assertEquals(200, status);
		// The POST is the second-to-last client error event and the GET is the last, in request
		// order.
		List<ISonicEvent> events = ((SonicMemoryDB) Env.get().conf().resolve(ISonicDB.class)).getEvents("error", "client");
		assertEquals("boom", events.get(events.size() - 2).getParams().get("error.msg"));
		assertEquals("abc", events.get(events.size() - 2).getParams().get("cookie.session"));
		// Without a login, the user name is recorded as "no-authentication-infos".
		assertEquals("no-authentication-infos", events.get(events.size() - 2).getParams().get("_username"));
		assertEquals("bang", events.get(events.size() - 1).getParams().get("error.msg"));
	}

	@Test
	public void mailIsLoggedPartByPart() throws IOException {
		// Two-part multipart/alternative mail with CRLF line ends and boundary XX.
		String mime = "From: a@example.org\r\nSubject: hi\r\nMIME-Version: 1.0\r\n"
				+ "Content-Type: multipart/alternative; boundary=XX\r\n\r\n--XX\r\nContent-Type: text/plain\r\n\r\nplain\r\n"
				+ "--XX\r\nContent-Type: text/html\r\n\r\n<b>html</b>\r\n--XX--\r\n";
		call("POST", "/_ah/mail/x", "message/rfc822", mime);
		assertEquals(200, status);
		// The multipart mail is logged as "2 parts" and then part by part.
		assertTrue(logged.contains("2 parts"));
		assertTrue(logged.stream().anyMatch(s -> s.startsWith("part 1: ")));
		// A single-part mail is accepted as well.
		call("POST", "/_ah/mail/x", "message/rfc822", "From: a@example.org\r\nContent-Type: text/plain\r\n\r\nplain\r\n");
		assertEquals(200, status);
	}

	@Test
	public void staticFilesFromWebJars() throws IOException {
		// Files come from WebJars under /s/; an unknown file gives 404.
		assertTrue(get("/s/jquery/3.7.1/jquery.min.js").contains("jQuery"));
		get("/s/nothing.js");
		assertEquals(404, status);
	}

	@Test
	public void shutdownPortStopsServer() throws Exception {
		// A second server runs beside the shared one, so stopping it leaves the other tests
		// unaffected.
		LocalServer second = startServer();
		ShutdownServer.sendStopToLocalhost(second.getShutdownPort());
		// Polls up to 100 times at 100 ms, which gives the server about ten seconds to stop.
		for (int i = 0; i < 100 && !second.isStopped(); i++) {
			Thread.sleep(100);
		}
		assertTrue(second.isStopped());
	}

}
