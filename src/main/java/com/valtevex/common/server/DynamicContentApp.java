/*
 * Builds the dynamic web app on a Restless instance in a fixed order: base configuration, error
 * redirects, Google Analytics logging, per-request runtime hooks, then the service resources. One
 * NanoClock times each step, and the totals are logged at the end. Any failure is printed, logged
 * and rethrown as a RuntimeException, so startup stops instead of running half set up.
 */
package com.valtevex.common.server;

import com.valtevex.common.server.rest.CronResource;
import com.valtevex.common.server.rest.UnderscoreAhResource;

import org.zallalix.common.NanoClock;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.Restless;

public class DynamicContentApp {
	
	private static final Logger log = LoggerFactory.getLogger(DynamicContentApp.class);
	
	public static void restless(Restless restless, String urlPrefix) {
		NanoClock clock = new NanoClock().start();
		try {
			// Must come first, because the later steps read RUN_LOCAL, error_redirectMs and the
			// logging keys from the config it fills.
			DynamicContentBase.configure(restless);
			
			// turn server-side-rendered errors in restless into
			// nice redirects synchronised with the dynamic webapp
			// when needed
			DynamicContentBase.turnRestlessErrorsToServletErrors(restless);
			clock.stopAndStart("turnRestlessErrorsToServletErrors");
			
			DynamicContentBase.redirectLoggingToGoogleAnalytics();
			clock.stopAndStart("redirectLoggingToGoogleAnalytics");
			
			DynamicContentBase.forwardWebRequestsToZallalix(restless);
			clock.stopAndStart("forwardWebRequestsToZallalix");
			
			restless_setupServices(restless, clock);
			
			log.info("FavrApp.restless: " + clock.getStats());
		} catch(Exception e) {
			e.printStackTrace(); // in case Log breaks down
			log.error("Error setting up FavrApp", e);
			throw new RuntimeException("Error setting up FavrApp", e);
		}
	}
	
	private static void restless_setupServices(Restless restless, NanoClock clock) {
		
		CronResource.restless(restless, "");
		clock.stopAndStart("CronResource");
		
		// No clock stop follows, so this step's time is not recorded under its own label.
		UnderscoreAhResource.restless(restless, "");
		
	}
	
}
