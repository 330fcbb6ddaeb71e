/*
 * Holds a process-wide debug flag and serves a small page to view and switch it. restless
 * registers GET /debugmode, whose mode parameter reaches index, and loads the starting value from
 * configuration; setDebug updates the flag and the configuration together so both stay equal.
 */
package com.valtevex.common.server.util;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletResponse;

import org.zallalix.env.Env;
import org.zallalix.restless.Restless;
import org.zallalix.restless.RestlessParameter;
import org.zallalix.restless.utils.HtmlUtils;
import org.zallalix.restless.utils.SharedHtmlUtils;

public class DebugMode {
	public static void restless(Restless restless, String prefix) {

		restless.addMethod("/debugmode", "GET", DebugMode.class, "index", true,
				new RestlessParameter[] { new RestlessParameter("mode", null) });

		// get state from conf
		DEBUG_MODE = Env.get().conf().getBoolean(ConfParamsDebugMode.DEBUG_MODE);
	}

	public static void index(String debugMode, HttpServletResponse res) throws IOException {
		if (debugMode != null) {
			// Any value other than true, ignoring case, turns debug mode off; a missing parameter
			// leaves it unchanged.
			boolean debug = Boolean.parseBoolean(debugMode);
			setDebug(debug);
		}

		Writer w = HtmlUtils.startHtmlPage(res, "Debug Mode", new SharedHtmlUtils.HeadChild[0]);

		w.write("Debug mode is now " + on() + ". Set it to ");
		w.write(SharedHtmlUtils.link("/admin/debugmode?mode=false", "false"));
		w.write(" | ");
		w.write(SharedHtmlUtils.link("/admin/debugmode?mode=true", "true"));

		HtmlUtils.endHtmlPage(w);
	}

	private static boolean DEBUG_MODE = false;

	public static boolean isOn() {
		return DEBUG_MODE;
	}

	/**
	 * @return isOn()
	 * @deprecated use {@link #isOn()}
	 */
	@Deprecated
	public static boolean on() {
		return DEBUG_MODE;
	}

	/**
	 * Writing to the configuration too means a later call of restless reloads the current state
	 * rather than an older one.
	 */
	public static void setDebug(boolean state) {
		DEBUG_MODE = state;
		// store in conf system
		Env.get().conf().set(ConfParamsDebugMode.DEBUG_MODE, state);
	}

}
