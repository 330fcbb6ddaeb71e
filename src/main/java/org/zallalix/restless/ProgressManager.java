/*
 * Hands out Progress objects that collect messages in a list; createDefaultProgressReporter stores
 * one under its token in a shared map holding the most recent tokens, and the progress route looks
 * the token up and writes all lines so far as plain text. The report helpers only append lines,
 * and reportException adds the exception line followed by "done: failure". Reporters without a
 * token are held only by their callers.
 */
package org.zallalix.restless;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.IMultipartFormDataHandler.IProgressReporter;

/**
 * Keeps the progress messages of long operations under a client-chosen token, so the client can
 * poll them: <code>GET {prefix}/progress?_progressToken_=T</code> answers the messages, one per
 * line; a line "done: success", "done: failure" or "exception: ..." ends an operation.
 */
public class ProgressManager {

	private static final Logger log = LoggerFactory.getLogger(ProgressManager.class);

	public static final String PARAM_PROGRESS_TOKEN = "_progressToken_";

	private static final int MAX_TOKENS = 100;

	/** the most recent tokens */
	private static final Map<String, Progress> progresses = new LinkedHashMap<String, Progress>() {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Progress> eldest) {
			return size() > MAX_TOKENS;
		}
	};

	private static class Progress implements IProgressReporter {
		private final List<String> lines = new ArrayList<>();

		@Override
		public synchronized void reportProgress(String progressMessage) {
			log.debug("Progress: " + progressMessage);
			this.lines.add(progressMessage);
		}

		synchronized String text() {
			return String.join("\n", this.lines);
		}
	}

	/** registers the polling route */
	public static void restless(Restless restless, String prefix) {
		restless.addMethod(prefix + "/progress", "GET", ProgressManager.class, "progress", false,
				new RestlessParameter(PARAM_PROGRESS_TOKEN));
	}

	public static void progress(String token, HttpServletResponse res) throws IOException {
		Progress p;
		// The map itself is not thread-safe, so every access holds its lock; only the lookup is
		// inside it, not writing the response.
		synchronized(progresses) {
			p = progresses.get(token);
		}
		// Reached for a token never registered or already evicted.
		if(p == null) {
			res.sendError(404, "Unknown progress token");
			return;
		}
		res.setContentType("text/plain");
		res.setCharacterEncoding("utf-8");
		// no-cache makes each poll reach the server instead of a cached copy of older lines.
		res.setHeader("Cache-Control", "no-cache");
		Writer w = res.getWriter();
		w.write(p.text());
		w.flush();
	}

	/**
	 * @param progressToken may be null: then the messages are only logged
	 */
	public static IProgressReporter createDefaultProgressReporter(String progressToken) {
		Progress p = new Progress();
		if(progressToken != null) {
			synchronized(progresses) {
				// Reusing a token replaces the earlier Progress, whose messages are then no longer
				// served.
				progresses.put(progressToken, p);
			}
		}
		return p;
	}

	public static void reportProgress(IProgressReporter pr, String progressMessage) {
		pr.reportProgress(progressMessage);
	}

	public static void reportProgressDone(IProgressReporter pr, boolean success) {
		pr.reportProgress("done: " + (success ? "success" : "failure"));
	}

	public static void reportException(IProgressReporter pr, Throwable t) {
		log.warn("Operation failed", t);
		pr.reportProgress("exception: " + t);
		pr.reportProgress("done: failure");
	}
}
