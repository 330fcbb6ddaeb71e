/*
 * Forwards warn and error log calls as Google Analytics event hits and ignores the other levels.
 * track reads the optional marker and builds a form-encoded body from the tracking id, a
 * per-instance random client id and the domain. It then queues the POST on one daemon thread, so
 * the logging caller does not wait on the network. The collector URL is looked up in the
 * configuration on each hit and falls back to the default.
 */
package de.dalsano.googleanalytics.logsink;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.zallalix.conf.annotations.ConfDoc;
import org.zallalix.conf.annotations.ConfType;
import org.zallalix.env.Env;
import org.zallalix.log.api.ILogListener;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Turns each warn and error log call into a Google Analytics event hit (measurement protocol v1),
 * sent in the background. A message containing "GA?category=C&action=A" gives the event category
 * and action, else the level is the category and the message the action; the text before the
 * marker, or the throwable's class, is the label.
 */
public class GALogListener implements ILogListener {

	private static final Logger log = LoggerFactory.getLogger(GALogListener.class);

	@ConfDoc("URL the Google Analytics event hits of GALogListener are posted to")
	@ConfType(String.class)
	public static final String COLLECTOR_URL = "log-serverSideLogging_GoogleAnalytics_CollectorUrl";

	static final String DEFAULT_COLLECTOR_URL = "https://www.google-analytics.com/collect";

	private static final String MARKER = "GA?";

	/** GA cuts event fields longer than this */
	private static final int MAX_FIELD_LENGTH = 500;

	private final String uaCode;

	private final String domainName;

	/**
	 * All hits from one listener instance share this client id, and each new instance counts as
	 * another client.
	 */
	private final String clientId = UUID.randomUUID().toString();

	/**
	 * One daemon thread sends hits in submission order and does not keep the JVM alive, so hits
	 * still queued at exit are lost.
	 */
	private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "GALogListener");
		t.setDaemon(true);
		return t;
	});

	public GALogListener(String uaCode, String domainName) {
		this.uaCode = uaCode;
		this.domainName = domainName;
	}

	private void track(String level, String msg, Throwable t) {
		String category = level;
		String action = msg == null ? "" : msg;
		String label = t == null ? null : t.getClass().getName();
		// Example: "Disk full GA?category=io&action=write more" gives category "io", action
		// "write" and label "Disk full". The query ends at the first whitespace after the marker.
		// The text before the marker replaces the throwable's class as label, even when that text
		// is empty. Without an "action=" pair, the action stays the whole message.
		int m = action.indexOf(MARKER);
		if (m >= 0) {
			String query = action.substring(m + MARKER.length()).split("\\s", 2)[0];
			label = action.substring(0, m).trim();
			for (String pair : query.split("&")) {
				if (pair.startsWith("category=")) {
					category = pair.substring("category=".length());
				} else if (pair.startsWith("action=")) {
					action = pair.substring("action=".length());
				}
			}
		}
		// Every field goes through enc. The label parameter is left out when there is no label.
		final String body = "v=1&tid=" + enc(this.uaCode) + "&cid=" + enc(this.clientId) + "&t=event&dh=" + enc(this.domainName)
				+ "&ec=" + enc(category) + "&ea=" + enc(action) + (label == null ? "" : "&el=" + enc(label));
		// Read on each hit, so a changed configuration applies to the next hit.
		Object url = Env.get().conf().tryToGet(COLLECTOR_URL);
		final String collector = url == null ? DEFAULT_COLLECTOR_URL : url.toString();
		// The body and collector are fixed at log time, while the HTTP work runs later on the
		// sender thread.
		this.sender.execute(() -> send(collector, body));
	}

	private static String enc(String s) {
		// Truncation counts chars before encoding, so an encoded field can exceed 500 characters.
		// For example, "ä" becomes "%C3%A4".
		if (s.length() > MAX_FIELD_LENGTH) {
			s = s.substring(0, MAX_FIELD_LENGTH);
		}
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static void send(String collector, String body) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(collector).openConnection();
			// Five-second timeouts bound how long one slow hit holds up the single sender thread
			// and the hits queued behind it.
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = con.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			// Redirects (3xx) are reported like errors, because only statuses below 300 pass
			// silently.
			int status = con.getResponseCode();
			con.disconnect();
			if (status >= 300) {
				// info, not warn: a warn would be tracked again
				log.info("Google Analytics collector answered " + status);
			}
		} catch (IOException e) {
			// The hit is dropped with no retry.
			log.info("Could not send event to Google Analytics collector " + collector + ": " + e);
		}
	}

	@Override
	public void trace(Logger log, String msg) {
	}

	@Override
	public void trace(Logger log, String msg, Throwable t) {
	}

	@Override
	public void debug(Logger log, String msg) {
	}

	@Override
	public void debug(Logger log, String msg, Throwable t) {
	}

	@Override
	public void info(Logger log, String msg) {
	}

	@Override
	public void info(Logger log, String msg, Throwable t) {
	}

	@Override
	public void warn(Logger log, String msg) {
		// The one-argument overloads pass a null throwable, so only the marker can supply a label.
		warn(log, msg, null);
	}

	@Override
	public void warn(Logger log, String msg, Throwable t) {
		// Checks the level of the logger that logged, so a logger with warn disabled produces no
		// hit.
		if (log.isWarnEnabled()) {
			track("warn", msg, t);
		}
	}

	@Override
	public void error(Logger log, String msg) {
		error(log, msg, null);
	}

	@Override
	public void error(Logger log, String msg, Throwable t) {
		if (log.isErrorEnabled()) {
			track("error", msg, t);
		}
	}

}
