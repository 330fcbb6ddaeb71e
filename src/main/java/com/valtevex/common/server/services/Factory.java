/*
 * Keeps one static Guice injector for code that cannot receive injection; setInjector must run
 * before getInstance or getMike, or the assert fails with assertions on and a NullPointerException
 * follows with them off.
 */
package com.valtevex.common.server.services;

import com.google.inject.Injector;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

@Deprecated
public class Factory {

	private static final Logger log = LoggerFactory.getLogger(Factory.class);
	private static Injector injector;

	public static ServerMessageSender getMike() {
		return getInstance(ServerMessageSender.class);
	}

	public static void setInjector(Injector injector) {
		Factory.injector = injector;
	}

	@Deprecated
	public static <T> T getInstance(Class<T> type) {
		assert injector != null : "Illegal state, no injector set";
		return injector.getInstance(type);
	}

	public static boolean hasInjector() {
		return injector != null;
	}

}
