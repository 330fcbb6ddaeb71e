package com.valtevex.common.client.view.forms.utils;

import com.google.gwt.dom.client.Element;

import java.util.ArrayList;
import java.util.List;

import org.zallalix.index.query.Pair;

/**
 * In a web browser, some CSS properties are prefixed. This class helps you set
 * them all (not only for the ones helpful in the current browser, because we
 * generally don't know the browser).
 */
@Deprecated
// not sure if its helpful if other browsers ignore these!
public class CssPrefixUtil {

	/** Prefixes to be applied for some properties */
	public static final String[] PREFIXES = { "-webkit-", // Chrome
			"-khtml-", // Konqueror
			"-moz-", // Firefox, Seamonkey
			"-o-", // Opera
			"-ms-", // Microsoft
			"" // default
	};

	/**
	 * One pair per prefix in PREFIXES order, unprefixed last. For example, ("user-select", "none")
	 * gives six pairs, from "-webkit-user-select" to "user-select".
	 */
	public static List<Pair<String, String>> generatePrefixed(final String propName, final String value) {
		final ArrayList<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
		for (final String prefix : PREFIXES) {
			list.add(new Pair<String, String>(prefix + propName, value));
		}
		return list;
	}

	/** Prefixed user-select set to value none */
	public static final List<Pair<String, String>> USER_SELECT_NONE = generatePrefixed("user-select",
			"none");

	/** Prefixed user-select set to value text */
	public static final List<Pair<String, String>> USER_SELECT_TEXT = generatePrefixed("user-select",
			"text");

	/**
	 * Pairs are applied in list order, so the last one with the same name wins.
	 */
	public static void setCssProperties(final Element element, final List<Pair<String, String>> list) {
		for (final Pair<String, String> p : list) {
			element.getStyle().setProperty(p.getFirst(), p.getSecond());
		}
	}

}
