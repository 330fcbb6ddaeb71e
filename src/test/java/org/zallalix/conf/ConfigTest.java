/*
 * Tests the config store in four areas. It covers how explicit values, defaults and the debug flag
 * interact in the shared Env config, and how typed getters convert stored strings and which errors
 * they raise. It also covers the order in which instance, resolver and default answer resolve, and
 * whether a warning logged through LoggerFactory reaches the request log.
 */
package org.zallalix.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valtevex.common.server.util.ConfParamsDebugMode;
import com.valtevex.common.server.util.DebugMode;
import com.valtevex.common.server.util.RequestLogTool;

import de.dalsano.tokenpipe.ConfParamsTokenPipe;

import org.junit.Test;
import org.zallalix.env.Env;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.Restless;

public class ConfigTest {

	@Test
	public void explicitValueReplacesDefault() {
		// This config is shared through Env, so the test resets the debug flag to false at the
		// end.
		IConfig conf = Env.get().conf();
		new ConfParamsDebugMode().configureDefaults(conf);
		assertFalse(conf.getBoolean(ConfParamsDebugMode.DEBUG_MODE));
		// setDebug writes the explicit value that the same key then returns.
		DebugMode.setDebug(true);
		assertTrue(conf.getBoolean(ConfParamsDebugMode.DEBUG_MODE));
		// a later default does not hide the explicit value
		conf.setDefault(ConfParamsDebugMode.DEBUG_MODE, false, true);
		assertTrue(conf.getBoolean(ConfParamsDebugMode.DEBUG_MODE));
		// An explicit value is listed without the (default) marker that a default gets below.
		assertTrue(conf.toString().contains(ConfParamsDebugMode.DEBUG_MODE + " = true\n"));
		DebugMode.setDebug(false);
	}

	@Test
	public void typedGettersConvertStrings() {
		IConfig conf = new Config();
		new ConfParamsTokenPipe().configureDefaults(conf);
		assertFalse(conf.getBoolean(ConfParamsTokenPipe.TokenSandbox));
		// A one-element string array holding "true" reads as boolean true.
		conf.setStrings("webxml", new String[] { "true" });
		assertTrue(conf.getBoolean("webxml"));
		// getInt and getLong both accept the leading space.
		conf.set("port", " 8080");
		assertEquals(8080, conf.getInt("port"));
		assertEquals(8080L, conf.getLong("port"));
		// A stored Long is readable as an int.
		conf.set("n", 7L);
		assertEquals(7, conf.getInt("n"));
		assertTrue(conf.toString().contains(ConfParamsTokenPipe.TokenSandbox + " = false (default)\n"));
		try {
			// An undefined key makes getLong and assertDefined throw IllegalStateException.
			// getBoolean and getStringSet on the same key instead return false and an empty set.
			conf.getLong("undefined");
			fail();
		} catch(IllegalStateException e) {
			// expected
		}
		try {
			// The TokenSandbox default is a boolean, so getInt fails with ClassCastException
			// instead of converting it.
			conf.getInt(ConfParamsTokenPipe.TokenSandbox);
			fail();
		} catch(ClassCastException e) {
			// expected
		}
		try {
			conf.assertDefined("undefined");
			fail();
		} catch(IllegalStateException e) {
			// expected
		}
		assertFalse(conf.getBoolean("undefined"));
		assertTrue(conf.getStringSet("undefined").isEmpty());
	}

	@Test
	public void resolveOrder() {
		IConfig conf = new Config();
		// With nothing registered, resolve gives null.
		assertNull(conf.resolve(Runnable.class));
		Runnable byDefault = () -> {
		}, byResolver = () -> {
		}, byInstance = () -> {
		};
		conf.setDefault(Runnable.class, byDefault, true);
		assertSame(byDefault, conf.tryToResolve(Runnable.class));
		conf.setResolver(Runnable.class, () -> byResolver);
		// A resolver takes precedence over the default.
		assertSame(byResolver, conf.resolve(Runnable.class));
		conf.setInstance(Runnable.class, byInstance);
		// An instance takes precedence over both the resolver and the default.
		assertSame(byInstance, conf.resolve(Runnable.class));
	}

	@Test
	public void logListenerReceivesWarnWithThrowable() {
		// The request log is started before the warning so that it captures the message.
		RequestLogTool.start(new Restless());
		Exception e = new IllegalArgumentException("cause-xyz");
		LoggerFactory.getLogger(ConfigTest.class).warn("warn-abc", e);
		String log = RequestLogTool.getLog().toString();
		assertTrue(log, log.contains("WARN : warn-abc"));
		assertTrue(log, log.contains("IllegalArgumentException: cause-xyz"));
		// The captured text includes the throwable's stack, down to this test method's frame.
		assertTrue(log, log.contains("at org.zallalix.conf.ConfigTest.logListenerReceivesWarnWithThrowable"));
	}
}
