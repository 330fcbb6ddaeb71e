/*
 * Wraps one java.util.logging logger by name; each public log method passes a level index to log,
 * which writes to that logger and then hands the call to every registered listener. The is*Enabled
 * checks ask only the wrapped logger.
 */
package org.zallalix.log.api;

import java.util.logging.Level;

/**
 * Logs to java.util.logging (trace=FINEST, debug=FINE, info=INFO, warn=WARNING, error=SEVERE) and
 * hands each call, whatever its level, to the listeners registered at {@link LoggerFactory}.
 * GWT-safe.
 */
public class Logger {

	/**
	 * These index into LEVELS, so their order must match the array order.
	 */
	private static final int TRACE = 0, DEBUG = 1, INFO = 2, WARN = 3, ERROR = 4;

	private static final Level[] LEVELS = { Level.FINEST, Level.FINE, Level.INFO, Level.WARNING, Level.SEVERE };

	private final java.util.logging.Logger jul;

	Logger(String name) {
		this.jul = java.util.logging.Logger.getLogger(name);
	}

	public boolean isTraceEnabled() {
		return this.jul.isLoggable(Level.FINEST);
	}

	public boolean isDebugEnabled() {
		return this.jul.isLoggable(Level.FINE);
	}

	public boolean isInfoEnabled() {
		return this.jul.isLoggable(Level.INFO);
	}

	public boolean isWarnEnabled() {
		return this.jul.isLoggable(Level.WARNING);
	}

	public boolean isErrorEnabled() {
		return this.jul.isLoggable(Level.SEVERE);
	}

	public void trace(String msg) {
		log(TRACE, msg, null);
	}

	public void trace(String msg, Throwable t) {
		log(TRACE, msg, t);
	}

	public void debug(String msg) {
		log(DEBUG, msg, null);
	}

	public void debug(String msg, Throwable t) {
		log(DEBUG, msg, t);
	}

	public void info(String msg) {
		log(INFO, msg, null);
	}

	public void info(String msg, Throwable t) {
		log(INFO, msg, t);
	}

	public void warn(String msg) {
		log(WARN, msg, null);
	}

	public void warn(String msg, Throwable t) {
		log(WARN, msg, t);
	}

	public void error(String msg) {
		log(ERROR, msg, null);
	}

	public void error(String msg, Throwable t) {
		log(ERROR, msg, t);
	}

	private void log(int level, String msg, Throwable t) {
		this.jul.log(LEVELS[level], msg, t);
		// Listeners get every message, even when the java.util.logging level filters it out; the
		// listener list is read once per call.
		for(ILogListener l : LoggerFactory.listeners()) {
			switch(level) {
			case TRACE:
				// A null throwable selects the listener method without one, so listeners see the
				// same overload the caller used.
				if(t == null) l.trace(this, msg); else l.trace(this, msg, t);
				break;
			case DEBUG:
				if(t == null) l.debug(this, msg); else l.debug(this, msg, t);
				break;
			case INFO:
				if(t == null) l.info(this, msg); else l.info(this, msg, t);
				break;
			case WARN:
				if(t == null) l.warn(this, msg); else l.warn(this, msg, t);
				break;
			// ERROR takes the default branch.
			default:
				if(t == null) l.error(this, msg); else l.error(this, msg, t);
			}
		}
	}

	@Override
	public String toString() {
		// Gives the wrapped logger's name, the class name passed to LoggerFactory.
		return this.jul.getName();
	}
}
