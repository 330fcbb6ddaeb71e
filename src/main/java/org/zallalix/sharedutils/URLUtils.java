package org.zallalix.sharedutils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class URLUtils {

	/** @return s encoded as a URL query value in UTF-8 */
	public static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
