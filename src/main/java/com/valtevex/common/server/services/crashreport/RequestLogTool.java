/*
 * Captures log output per request thread so an error mail can include it. Once registered by
 * start, each enabled log call appends an HTML-escaped line to the current thread's head buffer
 * until that holds 8192 chars, then to a tail buffer trimmed from the front to stay under 32768,
 * so getLog returns the start and the latest lines of the request. onRequestStarted clears both
 * buffers; nothing clears them at request end, so the content is still there while an exception
 * handler reads it.
 */
package com.valtevex.common.server.services.crashreport;

import org.zallalix.log.api.ILogListener;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.IRestlessContext;
import org.zallalix.restless.Restless;
import org.zallalix.sharedutils.ReflectionUtils;

/**
 * Collect log output during HTTP requests
 *
 *         TODO right alignment: use uom
 */
public class RequestLogTool implements ILogListener, Restless.IRequestListener {

	/** per-thread log buffer with a size limit, shown if error happens */
	private static class LogBuffer extends ThreadLocal<StringBuilder> {

		/**
		 * Checked before each append, so one long line can push a buffer past this limit.
		 */
		private final int maxSizeInChars;

		public LogBuffer(int maxSizeInChars) {
			this.maxSizeInChars = maxSizeInChars;
		}

		@Override
		public StringBuilder initialValue() {
			return new StringBuilder();
		}

		public synchronized boolean isFull() {
			return get().length() >= maxSizeInChars;
		}

		public void clear() {
			set(new StringBuilder());
		}
	}

	/**
	 * Shared static instances, but as ThreadLocals each thread appends to its own builders.
	 */
	private static LogBuffer firstbuffer = new LogBuffer(8192);
	private static LogBuffer secondbuffer = new LogBuffer(32768);

	public static StringBuilder getLog() {
		// A copy of the first buffer, so the thread's buffers are left as they are.
		return new StringBuilder(firstbuffer.get()).append("...))) INIT \n    ~~~~~~~~~~~ new log buffer ~~~~~~~~~~~ \n" + "TAIL ... (((\n")
				.append(secondbuffer.get());
	}

	private static synchronized void log(String level, Logger log, String msg) {
		log(level, log, msg, null);
	}

	/**
	 * Static synchronized, so appends from all threads take one class-wide lock.
	 */
	private static synchronized void log(String level, Logger log, String msg, Throwable t) {

		// pick buffer
		LogBuffer buffer;
		if (firstbuffer.isFull()) {
			buffer = secondbuffer;
		} else {
			buffer = firstbuffer;
		}

		// Each line reads "LEVEL : msg at <logger class>.(<simple name>.java:??) <br/>"; a null
		// msg appears as "null".
		buffer.get().append(level.toUpperCase()).append(" : ").append(htmlEncode(msg)).append(" at ").append(log.getClass().getCanonicalName())
		// FIXME fix hardcoded source file info
				.append(".(").append(log.getClass().getSimpleName()).append(".java:??) <br/>\n");

		if (t != null) {
			// Stack traces are escaped the same way and appended after the line.
			String stacktrace = ReflectionUtils.firstNLines(t, 300);
			buffer.get().append(htmlEncode(stacktrace));
		}

		// TODO remove overflow oversize
		if (buffer == secondbuffer) {
			if (secondbuffer.isFull()) {
				StringBuilder sb = secondbuffer.get();
				int start = 0;
				// Deletes enough from the front to leave maxSizeInChars - 1 chars: at 33000 chars,
				// end is 233 and 32767 remain.
				int end = sb.length() - secondbuffer.maxSizeInChars + 1;
				secondbuffer.get().delete(start, end);
			}
		}
	}

	private static String htmlEncode(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	/**
	 * Both registrations are needed: without the log listener nothing is buffered, without the
	 * request listener buffers are never cleared between requests on a thread.
	 */
	public static void start(Restless restless) {
		RequestLogTool requestLogTool = new RequestLogTool();
		LoggerFactory.addLogListener(requestLogTool);
		restless.addRequestListener(requestLogTool);
	}

	@Override
	public void debug(Logger log, String msg) {
		// Skips levels the logger has disabled, so only lines that would be logged are buffered.
		if (!log.isDebugEnabled()) {
			return;
		}
		log("debug", log, msg);
	}

	@Override
	public void debug(Logger log, String msg, Throwable t) {
		if (!log.isDebugEnabled()) {
			return;
		}
		log("debug", log, msg, t);
	}

	@Override
	public void error(Logger log, String msg) {
		if (!log.isErrorEnabled()) {
			return;
		}
		log("error", log, msg);
	}

	@Override
	public void error(Logger log, String msg, Throwable t) {
		if (!log.isErrorEnabled()) {
			return;
		}
		log("error", log, msg, t);
	}

	@Override
	public void info(Logger log, String msg) {
		if (!log.isInfoEnabled()) {
			return;
		}
		log("info", log, msg);
	}

	@Override
	public void info(Logger log, String msg, Throwable t) {
		if (!log.isInfoEnabled()) {
			return;
		}
		log("info", log, msg, t);
	}

	@Override
	public synchronized void onRequestFinished(IRestlessContext restlessContext) {
	}

	@Override
	public synchronized void onRequestStarted(IRestlessContext restlessContext) {
		firstbuffer.clear();
		secondbuffer.clear();
	}

	@Override
	public void trace(Logger log, String msg) {
		if (!log.isTraceEnabled()) {
			return;
		}
		log("trace", log, msg);
	}

	@Override
	public void trace(Logger log, String msg, Throwable t) {
		if (!log.isTraceEnabled()) {
			return;
		}
		log("trace", log, msg, t);
	}

	@Override
	public void warn(Logger log, String msg) {
		if (!log.isWarnEnabled()) {
			return;
		}
		log("warn", log, msg);
	}

	@Override
	public void warn(Logger log, String msg, Throwable t) {
		if (!log.isWarnEnabled()) {
			return;
		}
		log("warn", log, msg, t);
	}

}
