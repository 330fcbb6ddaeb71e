package org.zallalix.restless;

import javax.servlet.http.HttpServletRequest;

public class RestlessUtils {

	/**
	 * @throws NumberFormatException (an IllegalArgumentException) if value is null or no long
	 */
	public static long getUrlParameterAsLong(String value) {
		return Long.parseLong(value);
	}

	/** @return the URL of the request with its query string */
	public static String getFullRequestUri(HttpServletRequest req) {
		String query = req.getQueryString();
		return req.getRequestURL() + (query == null ? "" : "?" + query);
	}
}
