/*
 * Serves GET /conf as plain text holding the string form of the environment config. The route does
 * not use urlPrefix, so it is mounted at the root, and the writer is closed once the text is
 * written.
 */
package com.valtevex.common.server.admin;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletResponse;

import org.zallalix.conf.IConfig;
import org.zallalix.env.Env;
import org.zallalix.restless.Restless;
import org.zallalix.restless.utils.ServletUtils;

public class ConfResource {
	
	public static void restless(Restless restless, String urlPrefix) {
		restless.addMethod("/conf", "GET", ConfResource.class, "conf", true);
	}
	
	public static void conf(HttpServletResponse res) throws IOException {
		ServletUtils.headers(res, "text/plain");
		Writer w = res.getWriter();
		
		IConfig conf = Env.get().conf();
		w.write(conf.toString());
		
		w.close();
	}
	
}
