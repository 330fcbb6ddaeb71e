package org.zallalix.restless.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Response header setup and request introspection.
 */
public class ServletUtils {

	/** sets the content type with charset UTF-8 */
	public static void headers(HttpServletResponse res, String contentType) {
		res.setContentType(contentType);
		res.setCharacterEncoding("utf-8");
	}

	/**
	 * @param cacheTime seconds the client may cache the answer; negative for no caching
	 */
	public static void headers(HttpServletResponse res, int status, long cacheTime, String contentType) {
		res.setStatus(status);
		headers(res, contentType);
		res.setHeader("Cache-Control", cacheTime < 0 ? "no-cache, no-store" : "max-age=" + cacheTime);
	}

	public static Map<String, List<String>> getHeadersAsMap(HttpServletRequest req) {
		Map<String, List<String>> map = new TreeMap<>();
		for(String name : Collections.list(req.getHeaderNames()))
			map.put(name, Collections.list(req.getHeaders(name)));
		return map;
	}

	public static Map<String, String> getCookiesAsMap(HttpServletRequest req) {
		Map<String, String> map = new HashMap<>();
		if(req.getCookies() != null)
			for(Cookie c : req.getCookies())
				map.put(c.getName(), c.getValue());
		return map;
	}

	/** @return the URL of the request without query string */
	public static String getPageUri(HttpServletRequest req) {
		return req.getRequestURL().toString();
	}

	/** @return each request parameter with its first value */
	public static Map<String, String> getRequestparametersAsMap(HttpServletRequest req) {
		Map<String, String> map = new HashMap<>();
		for(Map.Entry<String, String[]> e : req.getParameterMap().entrySet())
			map.put(e.getKey(), e.getValue().length == 0 ? null : e.getValue()[0]);
		return map;
	}
}
