/*
 * Turns an HTTP GET on /cron/{job} into a 'server.cron' message carrying the job name as UTF-8
 * bytes. The message is sent through the ServerMessageSender resolved from the configuration, and
 * a short confirmation text is returned and logged.
 */
package com.valtevex.common.server.rest;

import com.valtevex.common.server.services.ServerMessageSender;
import com.valtevex.common.shared.services.Message;

import java.io.IOException;

import org.zallalix.conf.annotations.RequireConfInstance;
import org.zallalix.env.Env;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.IRestlessContext;
import org.zallalix.restless.Restless;
import org.zallalix.restless.RestlessParameter;

/**
 * Receives crons via http
 * 
 */
@RequireConfInstance(ServerMessageSender.class)
public class CronResource {

	private static final Logger log = LoggerFactory.getLogger(CronResource.class);

	public static void restless(Restless restless, String prefix) {
		restless.addMethod("/cron/{job}", "GET", CronResource.class, "cron", true,
		        new RestlessParameter("job"));
	}

	/**
	 * @param job
	 * @param context
	 * @return String about action performed
	 * @throws IOException
	 */
	public static String cron(String job, IRestlessContext context) throws IOException {
		// Resolved on every call rather than cached, so whichever sender the configuration
		// currently provides is used.
		ServerMessageSender sender = Env.get().conf()
		        .resolve(ServerMessageSender.class);
		// One message is sent per request, even when the same job arrives twice; for example
		// 'sendmails' travels as 9 bytes.
		sender.sendMessage(new Message("server.cron", job.getBytes("utf-8"), -1));
		String res = "Cron received '" + job + "'";
		log.info(res);
		if(job.equalsIgnoreCase("sendmails")) {
		}

		return res;
	}

}
