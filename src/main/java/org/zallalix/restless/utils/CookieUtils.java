/*
 * Writes a request's cookies to a writer as an HTML definition list, escaping each name and value,
 * or a plain message if there are none.
 */
package org.zallalix.restless.utils;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

public class CookieUtils {

	/** writes the cookies of the request as an HTML definition list */
	public static void dumpCookies(HttpServletRequest req, Writer w) throws IOException {
		// TreeMap orders the entries by escaped cookie name.
		Map<String, String> html = new TreeMap<>();
		for(Map.Entry<String, String> e : ServletUtils.getCookiesAsMap(req).entrySet())
			html.put(SharedHtmlUtils.htmlEncode(e.getKey()), SharedHtmlUtils.htmlEncode(e.getValue()));
		w.write(html.isEmpty() ? "No cookies." : SharedHtmlUtils.toDefinitionList(html));
	}
}
