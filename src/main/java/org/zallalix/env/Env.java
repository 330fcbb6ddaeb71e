/*
 * A single instance, created when the class initialises, gives every caller of get() the same
 * Config object.
 */
package org.zallalix.env;

import org.zallalix.conf.Config;
import org.zallalix.conf.IConfig;

/**
 * The process-wide environment: one configuration per JVM.
 */
public class Env {

	private static final Env INSTANCE = new Env();

	private final IConfig conf = new Config();

	private Env() {
	}

	public static Env get() {
		return INSTANCE;
	}

	public IConfig conf() {
		return this.conf;
	}
}
