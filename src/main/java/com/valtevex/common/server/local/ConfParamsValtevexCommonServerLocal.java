package com.valtevex.common.server.local;

import com.valtevex.common.server.ConfParamsValtevexCommonServer;

import org.zallalix.conf.IConfig;
import org.zallalix.conf.IConfigProvider;

/**
 * Defaults of a server running on the user's own machine rather than in production.
 */
public class ConfParamsValtevexCommonServerLocal implements IConfigProvider {

	@Override
	public void configureDefaults(IConfig conf) {
		conf.setDefault(ConfParamsValtevexCommonServer.RUN_LOCAL, true, true);
		conf.setDefault(ConfParamsValtevexCommonServer.IN_PRODUCTION, false, true);
	}

}
