/*
 * Stand-in for the App Engine helpers of the SonicMetrics server, which no package registry
 * serves: converts between Strings and datastore property values.
 */
package com.sonicmetrics.gaeserver.impl;

import com.google.appengine.api.datastore.Text;

public class GaeUtils {

	/** the datastore keeps at most this many bytes in a String property */
	private static final int MAX_SHORT_STRING_BYTES = 1500;

	/**
	 * @return s itself if it fits in a String property (in UTF-8), else s wrapped in a {@link Text}
	 */
	public static Object toPropertyValue(String s) {
		if (s.length() * 3 <= MAX_SHORT_STRING_BYTES
				|| s.getBytes(java.nio.charset.StandardCharsets.UTF_8).length <= MAX_SHORT_STRING_BYTES) {
			return s;
		}
		return new Text(s);
	}

	/**
	 * @return the String held by a String or {@link Text} property value
	 */
	public static String fromGaePropertyValue(Object value) {
		if (value instanceof Text) {
			return ((Text) value).getValue();
		}
		return (String) value;
	}

}
