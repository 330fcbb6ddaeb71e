package de.dalsano.dwz1.server;

import com.valtevex.common.server.local.LocalServer;

import de.dalsano.dwz1.DwzAppInfo;
import de.dalsano.dwz1.api.ConfParamsDWZ1;

import java.util.ArrayList;
import java.util.List;

import org.zallalix.conf.IConfig;
import org.zallalix.env.Env;
import org.zallalix.jetty.ConfParamsJetty;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Starts DWZ in an embedded Jetty on this machine: the common server routes plus the DWZ pages.
 */
public class BaseDenkWerkZeugServer {

	private static final Logger log = LoggerFactory.getLogger(BaseDenkWerkZeugServer.class);

	/** registers the DWZ pages; loaded by name, the server also runs without it */
	static final String ROUTER = "de.dalsano.dwz1.webgui.Router";

	/**
	 * Each argument key=value sets a configuration value, e.g. jettyPort=9000.
	 */
	public static void main(String[] args) throws Exception {
		configure(args);
		LocalServer server = start();
		System.out.println("DenkWerkZeug " + getAppVersionAndConfigString() + " runs at " + server.getUrl() + "boot");
		server.join();
	}

	/**
	 * Applies {@link ConfParamsDWZ1}, then the key=value arguments, and binds the local services.
	 */
	public static void configure(String... args) {
		IConfig conf = Env.get().conf();
		new ConfParamsDWZ1().configureDefaults(conf);
		for (String arg : args) {
			int eq = arg.indexOf('=');
			if (eq <= 0) {
				throw new IllegalArgumentException("Expected key=value but got '" + arg + "'");
			}
			conf.set(arg.substring(0, eq), arg.substring(eq + 1));
		}
		LocalServer.bindLocalServices(conf);
	}

	/**
	 * Starts the server on the configured host and ports and records the ports taken, which
	 * differ when 0 was configured.
	 */
	public static LocalServer start() throws Exception {
		IConfig conf = Env.get().conf();
		List<String> apps = new ArrayList<String>();
		for (Class<?> c : LocalServer.COMMON_APPS) {
			apps.add(c.getName());
		}
		try {
			Class.forName(ROUTER);
			apps.add(ROUTER);
		} catch (ClassNotFoundException e) {
			log.warn("No " + ROUTER + ", serving only the common routes");
		}
		LocalServer server = new LocalServer(conf.getString(ConfParamsJetty.HOST), conf.getInt(ConfParamsJetty.PORT),
				conf.getInt(ConfParamsJetty.SHUTDOWN_PORT), apps);
		conf.set(ConfParamsJetty.PORT, server.getPort());
		conf.set(ConfParamsJetty.SHUTDOWN_PORT, server.getShutdownPort());
		return server;
	}

	/**
	 * @return version, host, ports and whether it runs locally, for the boot page
	 */
	public static String getAppVersionAndConfigString() {
		IConfig conf = Env.get().conf();
		return DwzAppInfo.getVersionString() + " on " + conf.getString(ConfParamsJetty.HOST) + ":"
				+ conf.getString(ConfParamsJetty.PORT) + " (shutdown port " + conf.getString(ConfParamsJetty.SHUTDOWN_PORT)
				+ ", runLocal=" + conf.getBoolean("runLocal") + ")";
	}

}
