/*
 * Logs each GET under /_ah/{cmd} and hands the request and response unchanged to the default
 * servlet through Restless.
 */
package com.valtevex.common.server.rest;

import java.io.IOException;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.IRestlessContext;
import org.zallalix.restless.Restless;
import org.zallalix.restless.RestlessParameter;

/**
 * GAE uses the '/_ah/..' namespace, so requests to these paths are delegated
 * to the default servlet.
 */
public class UnderscoreAhResource {

	private static final Logger log = LoggerFactory.getLogger(UnderscoreAhResource.class);

	public static void restless(Restless restless, String prefix) {
		// Registered without the prefix, because the /_ah paths are fixed; the {cmd} value is used
		// only for logging.
		restless.addMethod("/_ah/{cmd}", "GET", UnderscoreAhResource.class, "ah", false,
		        new RestlessParameter[] { new RestlessParameter("cmd") });
	}

	public static void ah(String cmd, IRestlessContext context) throws IOException {
		log.info("AH: " + cmd);
		context.getRestless().delegateToDefaultServlet(context.getRequest(),
		        context.getResponse());
	}
}
