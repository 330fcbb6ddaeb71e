package org.zallalix.log.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates {@link Logger}s and keeps the process-wide list of {@link ILogListener}s.
 */
public final class LoggerFactory {

	/** replaced on each add, so logging iterates without locks */
	private static volatile List<ILogListener> listeners = new ArrayList<ILogListener>();

	private LoggerFactory() {
	}

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(clazz.getName());
	}

	public static synchronized void addLogListener(ILogListener listener) {
		List<ILogListener> copy = new ArrayList<ILogListener>(listeners);
		copy.add(listener);
		listeners = copy;
	}

	static List<ILogListener> listeners() {
		return listeners;
	}
}
