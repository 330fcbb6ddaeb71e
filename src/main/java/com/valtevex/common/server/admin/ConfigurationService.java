/*
 * Copies web.xml init parameters into the environment config, then serves an HTML settings page at
 * urlPrefix plus /settings. The page shows the current TimeProvider values first, then every raw
 * config entry from asMap.
 */
package com.valtevex.common.server.admin;

import de.dalsano.p13n.shared.time.TimeProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zallalix.conf.IConfig;
import org.zallalix.env.Env;
import org.zallalix.restless.Restless;
import org.zallalix.restless.utils.SharedHtmlUtils;

public class ConfigurationService {
	
	public static void restless(Restless restless, String urlPrefix) {
		// load web.xml params to conf
		addParamsFromWebXml(restless, Env.get().conf());
		
		// Registered only after the web.xml params are copied, so the page's raw values already
		// include them.
		restless.addMethod(urlPrefix + "/settings", "GET", ConfigurationService.class, "showSettings", true);
	}
	
	public static void addParamsFromWebXml(Restless restless, IConfig conf) {
		
		// explicitly store all web.xml init parameters into config
		for(Map.Entry<String, String> e : restless.getWebXmlInitParameter().entrySet()) {
			System.out.println("Adding '" + e.getKey() + "'='" + e.getValue() + "'");
			// Each value is stored as a one-element string array, not as a plain string.
			conf.setStrings(e.getKey(), new String[] { e.getValue() });
		}
		
	}
	
	public void showSettings(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("text/html");
		
		resp.getWriter().println(toHTML());
		resp.getWriter().flush();
		resp.getWriter().close();
		
	}
	
	public static String toHTML() {
		StringBuffer html = new StringBuffer();
		
		{
			html.append("<h4>Processed values</h4>");
			// A HashMap keeps no fixed order, so the three time rows may appear in any order.
			Map<String, String> defined = new HashMap<>();
			defined.put("is faketime? (read-only)", "" + TimeProvider.isFakeTime());
			defined.put("time millis (read-only)", "" + TimeProvider.getCurrentTimeInMillis());
			defined.put("time nice (read-only)", "" + TimeProvider.getCurrentTime());
			html.append(SharedHtmlUtils.toDefinitionList(defined));
		}
		
		{
			html.append("<h4>Raw values</h4>");
			// Reads the config at request time, so the page reflects any change made after
			// startup.
			html.append(SharedHtmlUtils.toDefinitionList(Env.get().conf().asMap()));
		}
		
		return html.toString();
	}
	
}
