package com.valtevex.common.server.services;

import org.zallalix.conf.IConfig;
import org.zallalix.restless.Restless;

/**
 * Common interface for all server-side code
 */
@Deprecated
public interface IServerCode {

	/**
	 * Config comes in two phases, defaults and explicit settings, both applied to the passed
	 * IConfig.
	 */
	void configureDefaults(IConfig conf);

	void configureExplicit(IConfig conf);

	/**
	 * Init the app or library. Server-side functionality should do their magic
	 * here, e.g. check DB status and upgrade DB format, start threads, etc.
	 *
	 * This is called after everything is running and set up. If there are
	 * problems or blocking locks, it is better to directly set some state, spawn
	 * a thread and do the whole init in a second stage in a background thread.
	 */
	void init(Restless restless);

	/**
	 * Per-request hooks, separate from the one-time init above.
	 */
	void beforeRequest();

	void afterRequest();

}
