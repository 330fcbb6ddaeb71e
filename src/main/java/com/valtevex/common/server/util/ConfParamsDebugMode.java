/*
 * Registers the default of false for the DEBUG_MODE configuration key, which DebugMode reads when
 * its endpoint is registered and writes whenever the mode changes.
 */
package com.valtevex.common.server.util;

import org.zallalix.conf.IConfig;
import org.zallalix.conf.IConfigProvider;
import org.zallalix.conf.annotations.ConfDoc;
import org.zallalix.conf.annotations.ConfType;

public class ConfParamsDebugMode implements IConfigProvider {

	@ConfDoc("The local server debugMode state")
	@ConfType(Boolean.class)
	public final static String DEBUG_MODE = "DEBUG_MODE";

	@Override
	public void configureDefaults(IConfig conf) {
		conf.setDefault(DEBUG_MODE, false, true);
	}

}
