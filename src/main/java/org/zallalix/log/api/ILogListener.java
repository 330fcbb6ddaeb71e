package org.zallalix.log.api;

/**
 * Receives every log call made through a {@link Logger}, whatever its level; a listener checks the
 * logger's level itself.
 */
public interface ILogListener {

	void trace(Logger log, String msg);

	void trace(Logger log, String msg, Throwable t);

	void debug(Logger log, String msg);

	void debug(Logger log, String msg, Throwable t);

	void info(Logger log, String msg);

	void info(Logger log, String msg, Throwable t);

	void warn(Logger log, String msg);

	void warn(Logger log, String msg, Throwable t);

	void error(Logger log, String msg);

	void error(Logger log, String msg, Throwable t);
}
