package de.dalsano.mybase.model.content;

import java.util.Map;

/**
 * Short labels for URIs, e.g. for graph captions.
 */
public class UriFormatter {

	/**
	 * A URI in one of the namespaces becomes "prefix:localName", or just the local name when
	 * withPrefix is false; any other URI becomes the part after its last '/' or '#'. Other labels
	 * stay as they are.
	 *
	 * @param rawLabel may be null
	 * @param namespaces prefix to namespace URI
	 */
	public static String toShortAndRelevantString(String rawLabel, Map<String, String> namespaces, boolean withPrefix) {
		if (rawLabel == null) {
			return null;
		}
		if (namespaces != null) {
			for (Map.Entry<String, String> e : namespaces.entrySet()) {
				String ns = e.getValue();
				if (ns != null && !ns.isEmpty() && rawLabel.startsWith(ns) && rawLabel.length() > ns.length()) {
					String local = rawLabel.substring(ns.length());
					return withPrefix ? e.getKey() + ":" + local : local;
				}
			}
		}
		if (!rawLabel.contains("://")) {
			return rawLabel;
		}
		String s = rawLabel.endsWith("/") ? rawLabel.substring(0, rawLabel.length() - 1) : rawLabel;
		int i = Math.max(s.lastIndexOf('/'), s.lastIndexOf('#'));
		return i + 1 < s.length() && s.charAt(i - 1) != '/' ? s.substring(i + 1) : rawLabel;
	}

}
