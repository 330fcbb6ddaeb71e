/*
 * Loads the shared server settings into the environment-wide config in three steps: defaults
 * first, then the production flag, then explicit values.
 */
package com.valtevex.common.server;

import org.zallalix.conf.IConfig;
import org.zallalix.env.Env;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Applies the common server configuration to the environment config.
 */
public class AppBase {
    
    private static final Logger log = LoggerFactory.getLogger(AppBase.class);
    
    public static void configure() {
        log.debug("AppBase.configure");
        
        IConfig conf = Env.get().conf();
        
        new ConfParamsValtevexCommonServer().configureDefaults(conf);
        
        conf.setBoolean(ConfParamsValtevexCommonServer.IN_PRODUCTION, true);
        
        // Runs after the production flag is set, so its explicit values, including that same flag,
        // replace what was set before.
        new ConfParamsValtevexCommonServer().configureExplicit(conf);
        
        log.info("AppBase.configure DONE");
    }
    
}
