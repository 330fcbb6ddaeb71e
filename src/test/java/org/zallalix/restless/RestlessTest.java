/*
 * Starts an embedded Jetty server on a free loopback port, with a Restless servlet configured to
 * load the routes of App and a DefaultServlet serving a temporary folder, then checks each route
 * over real HTTP. start() fills the shared fields server and base once, before any test runs, and
 * http() builds every request from base and returns "status body" for the assertions.
 * adminRoutesAndDelegation changes a process-wide config flag and sets it back to true before it
 * ends.
 */
package org.zallalix.restless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zallalix.env.Env;

/** A Restless servlet in an embedded Jetty, with the routes of {@link App}. */
public class RestlessTest {

	/**
	 * Named in INIT_PARAM_APPS; the tests expect its static restless method to run with the "/p"
	 * prefix, since the echo and progress routes answer under /p.
	 */
	public static class App {
		public static void restless(Restless r, String prefix) {
			// The tests expect {a} to come from the path and b and c from the query, with "dc" as
			// c's default, so /p/echo/x%20y?b=b1 yields "x y|b1|dc|true". A query a=ignored does
			// not override the path value, and the trailing slash is optional.
			r.addMethod(prefix + "/echo/{a}/", "GET", App.class, "echo", false, new RestlessParameter("a"),
					new RestlessParameter("b"), new RestlessParameter("c", "dc"));
			// Registered without the prefix and with the flag true; the tests reach it only at
			// /admin/who, and plain /who gives 404.
			r.addMethod("/who", "POST", App.class, "who", true);
			r.addGet("/fail", App.class, "fail");
			r.addMethod("/upload", "POST", App.class, "upload", false);
			// Returning false leaves any other throwable to other handling; for
			// IllegalStateException it sets 409 and writes no body, so /fail answers "409 ".
			r.addExceptionHandler((t, ctx) -> {
				if(!(t instanceof IllegalStateException))
					return false;
				ctx.getResponse().setStatus(409);
				return true;
			});
		}

		/**
		 * Java parameters do not follow the declared order: ctx sits between a and b, and the
		 * Strings are still bound a, b, c. The last field is "true" when a Restless instance is
		 * injected.
		 */
		public static String echo(String a, IRestlessContext ctx, String b, String c) {
			return a + "|" + b + "|" + c + "|" + (ctx.getRestless() != null);
		}

		/** an instance handler */
		public void who(HttpServletResponse res, Restless r, HttpServletRequest req) throws IOException {
			// Writes the body itself and returns nothing; a form q=q1 posted to /admin/who gives
			// "POST true q1".
			res.setContentType("text/x-who");
			res.getWriter().write(req.getMethod() + " " + (r != null) + " " + req.getParameter("q"));
		}

		public static void fail() {
			throw new IllegalStateException("boom");
		}

		/**
		 * Each call builds a new handler, so the buffer b gathers the parts of one request only.
		 * The field part goes to onContentPartString and the part with a filename to
		 * onContentPartStream. onEndOfRequest then writes the joined text.
		 */
		public IMultipartFormDataHandler upload() {
			return new IMultipartFormDataHandler() {
				StringBuilder b = new StringBuilder();

				@Override
				public void onContentPartStream(String fieldName, String contentName, Map<String, String> headers,
						String contentType, InputStream in, IProgressReporter progress) throws IOException {
					b.append(fieldName + ":" + contentName + ":" + contentType + ":"
							+ new String(in.readAllBytes(), StandardCharsets.UTF_8) + ";");
					// This message is what a later GET of /p/progress with the same token returns.
					progress.reportProgress("got " + contentName);
				}

				@Override
				public void onContentPartString(String fieldName, String contentName, Map<String, String> headerMap,
						String contentType, String value, IProgressReporter progress) {
					b.append(fieldName + "=" + value + ";");
				}

				@Override
				public void onEndOfRequest(IRestlessContext ctx, IProgressReporter progress) throws IOException {
					ctx.getResponse().getWriter().write(b.toString());
				}
			};
		}
	}

	private static Server server;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		Path dir = Files.createTempDirectory("restless");
		Files.write(dir.resolve("static.txt"), "static file".getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the OS pick a free port, which is read back for base once the server has
		// started.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.setResourceBase(dir.toString());
		ServletHolder holder = new ServletHolder("restless", Restless.class);
		// Padded with spaces and a trailing comma; the routes only work if these are trimmed and
		// the empty entry skipped.
		holder.setInitParameter(Restless.INIT_PARAM_APPS, " " + App.class.getName() + ", ");
		holder.setInitParameter(Restless.INIT_PARAM_PREFIX, "/p");
		// Makes Jetty create and initialise the servlet at startup, so the routes exist before the
		// first request.
		holder.setInitOrder(0);
		context.addServlet(holder, "/*");
		context.addServlet(new ServletHolder("default", DefaultServlet.class), "/");
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/** @return status and body, separated by a space */
	private static String http(String method, String path, String contentType, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection)new URL(base + path).openConnection();
		c.setRequestMethod(method);
		if(body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			try(OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Above 399, getInputStream throws, so the error stream is read instead; that stream can
		// be null when there is no body.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if(in != null)
			in.transferTo(bytes);
		return c.getResponseCode() + " " + bytes.toString(StandardCharsets.UTF_8.name());
	}

	@Test
	public void parameterBinding() throws IOException {
		assertEquals("200 x y|b1|dc|true", http("GET", "/p/echo/x%20y?b=b1", null, null));
		assertEquals("200 x|b1|c1|true", http("GET", "/p/echo/x/?b=b1&c=c1&a=ignored", null, null));
		// a urlencoded POST form does not reach a GET route
		assertTrue(http("POST", "/p/echo/x", "application/x-www-form-urlencoded", "b=1").startsWith("405 "));
		// The required b is missing, so 400.
		assertTrue(http("GET", "/p/echo/x", null, null).startsWith("400 "));
	}

	@Test
	public void adminRoutesAndDelegation() throws IOException {
		assertEquals("200 POST true q1", http("POST", "/admin/who", "application/x-www-form-urlencoded", "q=q1"));
		// /admin/restless lists the registered routes, one of them as "POST /admin/who ->
		// App.who[]".
		assertTrue(http("GET", "/admin/restless", null, null).contains("POST /admin/who -> App.who[]"));
		// With delegation off, unmatched paths end in 404 instead of reaching the DefaultServlet.
		// The flag is process-wide, so it is restored before the test ends.
		Env.get().conf().setBoolean(Restless.DELEGATE_UNHANDLED, false);
		assertTrue(http("POST", "/who", "text/plain", "").startsWith("404 "));
		assertTrue(http("GET", "/static.txt", null, null).startsWith("404 "));
		Env.get().conf().setBoolean(Restless.DELEGATE_UNHANDLED, true);
		assertEquals("200 static file", http("GET", "/static.txt", null, null));
	}

	@Test
	public void exceptionReachesHandler() throws IOException {
		assertEquals("409 ", http("GET", "/fail", null, null));
	}

	@Test
	public void multipartUploadWithProgress() throws IOException {
		// Two parts with boundary XX: a plain field f1=v1, and a file a.txt whose content keeps
		// its inner "\n".
		String body = "--XX\r\nContent-Disposition: form-data; name=\"f1\"\r\n\r\nv1\r\n"
				+ "--XX\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nline1\nline2\r\n--XX--\r\n";
		assertEquals("200 f1=v1;file:a.txt:text/plain:line1\nline2;",
				http("POST", "/upload?_progressToken_=t1", "multipart/form-data; boundary=XX", body));
		assertEquals("200 got a.txt", http("GET", "/p/progress?_progressToken_=t1", null, null));
		// A token that has never reported progress gives 404.
		assertTrue(http("GET", "/p/progress?_progressToken_=unknown", null, null).startsWith("404 "));
	}
}
