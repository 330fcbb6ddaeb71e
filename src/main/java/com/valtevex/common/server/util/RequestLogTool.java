/*
 * start registers one instance both as log listener and as request listener. Each log callback
 * drops a message the logger's level doesn't enable, then appends one formatted entry to the
 * current thread's first buffer until that reaches its limit, and to the second buffer after that,
 * which is cut from the front to stay near its own limit. getLog joins both with a marker line
 * between them, and each request start empties both buffers for that thread.
 */
package com.valtevex.common.server.util;

import org.zallalix.log.api.ILogListener;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.IRestlessContext;
import org.zallalix.restless.Restless;
import org.zallalix.sharedutils.ReflectionUtils;

/**
 * Collects the log messages of the current request in memory, in ThreadLocal
 * buffers. The content is gone after a reboot of the backend.
 * 
 * It is registered as logListener and as request listener in restless; the
 * request start clears the buffers.
 * 
 * The first buffer keeps the start of the log, the second one keeps its tail.
 */
public class RequestLogTool implements ILogListener, Restless.IRequestListener {

	/**
	 * Per-thread StringBuilder with a char limit; isFull is true at or beyond the limit and is
	 * checked only before an append, so one entry can overshoot it.
	 */
	private static class LogBuffer extends ThreadLocal<StringBuilder> {
		private final int maxSizeInChars;

		public LogBuffer(int maxSizeInChars) {
			this.maxSizeInChars = maxSizeInChars;
		}

		@Override
		public StringBuilder initialValue() {
			return new StringBuilder();
		}

		public synchronized boolean isFull() {
			return get().length() >= this.maxSizeInChars;
		}

		public void clear() {
			set(new StringBuilder());
		}

	};

	/**
	 * 8192 chars for the start of the log and 32768 for the tail.
	 */
	private static LogBuffer firstbuffer = new LogBuffer(1024 * 8);
	private static LogBuffer secondbuffer = new LogBuffer(1024 * 32);

	public static StringBuilder getLog() {

		// Returns a new builder, so callers can change it without touching the buffers.
		StringBuilder log = new StringBuilder(firstbuffer.get());
		log.append("...))) INIT \n    ~~~~~~~~~~~ new log buffer ~~~~~~~~~~~ \nTAIL ... (((\n");
		log.append(secondbuffer.get());
		return log;
	}

	private static synchronized void log(String level, Logger log, String msg) {
		log(level, log, msg, null);
	}

	private static synchronized void log(String level, Logger log, String msg, Throwable t) {

		LogBuffer buffer;
		if (firstbuffer.isFull()) {
			buffer = secondbuffer;
		} else {
			buffer = firstbuffer;
		}

		// Entry format: upper-cased level, message, then the names of the Logger object's class,
		// ending in an HTML line break and a newline.
		buffer.get().append(level.toUpperCase()).append(" : ").append(msg).append(" at ").append(log.getClass().getCanonicalName())
				.append(".(").append(log.getClass().getSimpleName()).append(".java:??) <br/>\n");

		if (t != null) {
			String stacktrace = ReflectionUtils.firstNLines(t, 300);
			buffer.get().append(stacktrace);
		}

		// keep only the tail in the second buffer
		if (buffer == secondbuffer && secondbuffer.isFull()) {
			StringBuilder sb = secondbuffer.get();
			int start = 0;
			// With a limit of 32768 and a length of 32800, end is 33, so 33 chars go and 32767
			// remain, one below the limit.
			int end = sb.length() - secondbuffer.maxSizeInChars + 1;
			secondbuffer.get().delete(start, end);
		}
	}

	public static void start(Restless restless) {
		RequestLogTool requestLogTool = new RequestLogTool();
		LoggerFactory.addLogListener(requestLogTool);
		restless.addRequestListener(requestLogTool);
	}

	@Override
	public void debug(Logger log, String msg) {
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
		// The buffers are thread-local, so this clears only the thread handling the new request,
		// and a pooled thread starts each request empty.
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
