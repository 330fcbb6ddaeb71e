/*
 * Starts a local HTTP server on a free loopback port as the collector and points COLLECTOR_URL at
 * it. It checks that the listener posts event hits for error and warn but not for info. Each
 * request body is URL-decoded into a blocking queue, and the test waits up to 10 seconds for each
 * hit. The random cid value is cut out before comparing.
 */
package de.dalsano.googleanalytics.logsink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.zallalix.env.Env;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

public class GALogListenerTest {

	@Test
	public void sendsEventHitForWarnAndError() throws Exception {
		LinkedBlockingQueue<String> hits = new LinkedBlockingQueue<String>();
		// Port 0 lets the system pick a free port, which is read back through getAddress for the
		// URL.
		HttpServer collector = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		collector.createContext("/collect", ex -> {
			hits.add(URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
					StandardCharsets.UTF_8));
			// A length of -1 sends the 200 with no response body.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		collector.start();
		try {
			Env.get().conf().set(GALogListener.COLLECTOR_URL,
					"http://127.0.0.1:" + collector.getAddress().getPort() + "/collect");
			GALogListener listener = new GALogListener("UA-1", "dwz.example");
			Logger log = LoggerFactory.getLogger(GALogListenerTest.class);
			listener.info(log, "not sent");
			// As the first expected hit shows, the text after "GA?" supplies category and action,
			// and the text before it becomes the label.
			listener.error(log, "Restless error GA?category=error&action=npe", new NullPointerException());
			listener.warn(log, "disk & more");
			String first = hits.poll(10, TimeUnit.SECONDS);
			assertTrue(first, first.startsWith("v=1&tid=UA-1&cid="));
			// The regex drops everything up to and including the cid value, leaving only the
			// fields after it.
			assertEquals("&t=event&dh=dwz.example&ec=error&ea=npe&el=Restless error", first.replaceFirst(".*&cid=[^&]*", ""));
			String second = hits.poll(10, TimeUnit.SECONDS);
			// The warn hit uses its level as category and the whole message as action; the & is
			// raw because the body was decoded.
			assertEquals("&t=event&dh=dwz.example&ec=warn&ea=disk & more", second.replaceFirst(".*&cid=[^&]*", ""));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			collector.stop(0);
		}
	}

}
