package com.valtevex.common.server.hooks;

/**
 * Optional hook, resolved from the config, that prepares the current thread (e.g. thread-locals
 * of the runtime or persistence) before admin work runs on it.
 */
public interface IThreadInitialiser {

	void run();

}
