package org.zallalix.store;

import java.util.Collections;
import java.util.Map;

import org.zallalix.base.id.UUID;

/**
 * The runtime of this JVM: a random instance id and the optional platform runtime, which gets the
 * per-request calls.
 */
public class ZallalixRuntime {

	private static final String INSTANCE_ID = UUID.uuid(8);

	private static ZallalixPlatformRuntime platformRuntime;

	private static long lastTimeInitialisedAt = System.currentTimeMillis();

	/** @param runtime null to run without a platform runtime */
	public static synchronized void setPlatformRuntime(ZallalixPlatformRuntime runtime) {
		platformRuntime = runtime;
		lastTimeInitialisedAt = System.currentTimeMillis();
	}

	/** @return the id of this running instance, the same for the lifetime of the JVM */
	public static String getInstanceId() {
		return INSTANCE_ID;
	}

	/** @return when the platform runtime was last set (or the class was loaded), in UTC millis */
	public static synchronized long getLastTimeInitialisedAt() {
		return lastTimeInitialisedAt;
	}

	/** @return the platform runtime's settings, empty without a platform runtime */
	public static synchronized Map<String, String> getConfigMap() {
		return platformRuntime == null ? Collections.<String, String> emptyMap() : platformRuntime
		        .getConfigMap();
	}

	public static void startRequest() {
		ZallalixPlatformRuntime runtime = platformRuntime;
		if (runtime != null) {
			runtime.startRequest();
		}
	}

	public static void finishRequest() {
		ZallalixPlatformRuntime runtime = platformRuntime;
		if (runtime != null) {
			runtime.finishRequest();
		}
	}

}
