package com.valtevex.common.server.local;

import com.valtevex.common.server.ConfParamsValtevexCommonServer;

import java.util.LinkedHashMap;
import java.util.Map;

import org.zallalix.conf.IConfig;
import org.zallalix.jetty.ConfParamsJetty;
import org.zallalix.store.ZallalixPlatformRuntime;

/**
 * The platform runtime of the local server. Its settings are read from the configuration on each
 * call, so the ports taken at start show. A request needs nothing set up or released by it.
 */
public class LocalPlatformRuntime implements ZallalixPlatformRuntime {

	/** the settings the local server runs with */
	private static final String[] KEYS = { ConfParamsJetty.HOST, ConfParamsJetty.PORT, ConfParamsJetty.SHUTDOWN_PORT,
			ConfParamsValtevexCommonServer.RUN_LOCAL, ConfParamsValtevexCommonServer.IN_PRODUCTION };

	private final IConfig conf;

	public LocalPlatformRuntime(IConfig conf) {
		this.conf = conf;
	}

	/** @return the defined ones of {@link #KEYS} with their current values */
	@Override
	public Map<String, String> getConfigMap() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String key : KEYS) {
			String value = this.conf.getString(key);
			if (value != null) {
				map.put(key, value);
			}
		}
		return map;
	}

	@Override
	public void startRequest() {
		// the local server keeps no state per request
	}

	@Override
	public void finishRequest() {
		// nothing to release
	}

}
