package org.zallalix.restless.utils;

import java.util.Map;

/**
 * Small HTML fragments. Arguments are HTML already: nothing is escaped here.
 */
public class SharedHtmlUtils {

	/** an element written into the head of a page by {@link HtmlUtils#startHtmlPage} */
	public interface HeadChild {
		String toHtml();
	}

	public static String htmlEncode(String s) {
		return s == null ? null : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/** @return a &lt;dl&gt; with one entry per map entry; null values as empty definitions */
	public static String toDefinitionList(Map<String, ?> map) {
		StringBuilder b = new StringBuilder("<dl>\n");
		for(Map.Entry<String, ?> e : map.entrySet())
			b.append("<dt>").append(e.getKey()).append("</dt><dd>")
					.append(e.getValue() == null ? "" : e.getValue()).append("</dd>\n");
		return b.append("</dl>\n").toString();
	}

	public static String toOrderedList(String... items) {
		StringBuilder b = new StringBuilder("<ol>\n");
		for(String item : items)
			b.append("<li>").append(item).append("</li>\n");
		return b.append("</ol>\n").toString();
	}

	public static String link(String href) {
		return link(href, href);
	}

	public static String link(String href, String text) {
		return "<a href=\"" + href + "\">" + text + "</a>";
	}
}
