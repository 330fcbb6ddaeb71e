/*
 * Builds a query string from name/value pairs, starting with ? and joining with &; only values go
 * through URLUtils.encode.
 */
package com.valtevex.common.server.util;

import org.zallalix.index.query.Pair;
import org.zallalix.sharedutils.URLUtils;

public class UrlUtils {

	@SafeVarargs
	public static String toQueryString(Pair<String, String>... arrayOfParamPairs) {
		StringBuffer url = new StringBuffer();
		boolean first = true;
		if (arrayOfParamPairs != null) {
			for (int i = 0; i < arrayOfParamPairs.length; i++) {
				Pair<String, String> pair = arrayOfParamPairs[i];
				if (pair != null) {
					// Null pairs and pairs with a null value are skipped without a separator, so
					// all-skipped or empty input returns an empty string.
					if (pair.getSecond() != null) {
						if (first) {
							url.append("?");
							first = false;
						} else {
							url.append("&");
						}
						assert pair.getFirst()!=null;
						assert pair.getSecond() != null : "second null in pair with first=" + pair.getFirst();
						url.append(pair.getFirst()).append("=").append(URLUtils.encode(pair.getSecond()));
					}
				}
			}
		}
		return url.toString();
	}

}
