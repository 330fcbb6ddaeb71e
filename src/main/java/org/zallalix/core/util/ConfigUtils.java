package org.zallalix.core.util;

import org.zallalix.conf.IConfig;

/**
 * Helpers for reading configuration.
 */
public class ConfigUtils {

	/**
	 * @return true if the key is set to true (or "true"); false if it is undefined or holds
	 *         something else
	 */
	public static boolean isTrue(IConfig conf, String key) {
		try {
			return conf.getBoolean(key);
		} catch (ClassCastException e) {
			return false;
		}
	}

}
