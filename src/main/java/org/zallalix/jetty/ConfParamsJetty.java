/*
 * Declares the configuration keys for the embedded Jetty server, each annotated with its
 * documentation and value type, and registers their default values when configureDefaults is
 * called.
 */
package org.zallalix.jetty;

import org.zallalix.conf.IConfig;
import org.zallalix.conf.IConfigProvider;
import org.zallalix.conf.annotations.ConfDoc;
import org.zallalix.conf.annotations.ConfType;

/**
 * Settings of the embedded Jetty server.
 */
public class ConfParamsJetty implements IConfigProvider {

	@ConfDoc("HTTP port of the embedded Jetty server")
	@ConfType(int.class)
	public static final String PORT = "jettyPort";

	@ConfDoc("Interface the embedded Jetty server listens on")
	@ConfType(String.class)
	public static final String HOST = "jettyHost";

	@ConfDoc("Local port on which the running server listens for a stop command")
	@ConfType(int.class)
	public static final String SHUTDOWN_PORT = "shutDownServerPort";

	@Override
	public void configureDefaults(IConfig conf) {
		conf.setDefault(PORT, 8765, true);
		conf.setDefault(HOST, "127.0.0.1", true);
		conf.setDefault(SHUTDOWN_PORT, 8764, true);
	}
}
