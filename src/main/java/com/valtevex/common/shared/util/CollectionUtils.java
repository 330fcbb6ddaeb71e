package com.valtevex.common.shared.util;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Readable joins and key prefixing for maps. GWT-translatable.
 */
public class CollectionUtils {

	private static final String SEPARATOR = ", ";

	/**
	 * @return the elements joined by ", ", or null for null
	 */
	public static String toString(Iterable<?> iterable) {
		if (iterable == null) {
			return null;
		}
		StringBuilder b = new StringBuilder();
		for (Iterator<?> it = iterable.iterator(); it.hasNext();) {
			b.append(it.next());
			if (it.hasNext()) {
				b.append(SEPARATOR);
			}
		}
		return b.toString();
	}

	/**
	 * Consumes the enumeration.
	 * 
	 * @return the elements joined by ", ", or null for null
	 */
	public static String toString(Enumeration<?> en) {
		if (en == null) {
			return null;
		}
		StringBuilder b = new StringBuilder();
		while (en.hasMoreElements()) {
			b.append(en.nextElement());
			if (en.hasMoreElements()) {
				b.append(SEPARATOR);
			}
		}
		return b.toString();
	}

	/**
	 * @return a copy of map in its order with every key prefixed; empty for null
	 */
	public static Map<String, String> prefixKeys(String prefix, Map<String, String> map) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		if (map != null) {
			for (Map.Entry<String, String> e : map.entrySet()) {
				result.put(prefix + e.getKey(), e.getValue());
			}
		}
		return result;
	}

	/**
	 * @return a copy of map in its order with every key prefixed and each list joined by ", ";
	 *         empty for null
	 */
	public static Map<String, String> prefixKeys_listMap(String prefix, Map<String, List<String>> map) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		if (map != null) {
			for (Map.Entry<String, List<String>> e : map.entrySet()) {
				result.put(prefix + e.getKey(), toString(e.getValue()));
			}
		}
		return result;
	}

}
