package org.zallalix.store;

import java.util.Map;

/**
 * What a platform (e.g. a servlet container or App Engine) adds to the {@link ZallalixRuntime}.
 */
public interface ZallalixPlatformRuntime {

	/** @return the platform's settings, for error reports */
	Map<String, String> getConfigMap();

	/** Called before each request is handled. */
	void startRequest();

	/** Called after each request, also when it failed. */
	void finishRequest();

}
