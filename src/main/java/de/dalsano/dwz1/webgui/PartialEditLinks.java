package de.dalsano.dwz1.webgui;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zallalix.base.XId;

/**
 * Puts an "edit this section" link in front of each heading of rendered wiki text. A section runs
 * from its headline ("!" at the start of a line, outside of {{{ }}}) to the next headline, or to
 * the end of the text.
 */
public class PartialEditLinks {

	private static final Pattern HEADING_TAG = Pattern.compile("<h[1-6][\\s>]");

	/**
	 * @param wikiSource the text the html was rendered from
	 * @param html the rendered text, or null
	 * @return the html with edit links for the sections
	 */
	public static String addPartialEditLinks(XId itemId, String wikiSource, String html) {
		if (html == null || wikiSource == null) {
			return html;
		}
		List<Integer> starts = headlineOffsets(wikiSource);
		StringBuilder b = new StringBuilder();
		Matcher m = HEADING_TAG.matcher(html);
		int copied = 0;
		for (int i = 0; i < starts.size() && m.find(); i++) {
			int end = i + 1 < starts.size() ? starts.get(i + 1) : -1;
			b.append(html, copied, m.start());
			b.append("<a class='partial-edit pull-right' title='Edit this section' href='")
					.append(Router.get().url_item_edit(itemId, starts.get(i), end))
					.append("'><span class='glyphicon glyphicon-pencil'></span></a>");
			copied = m.start();
		}
		return b.append(html, copied, html.length()).toString();
	}

	/** @return the offsets of the lines that start a headline */
	private static List<Integer> headlineOffsets(String wikiSource) {
		List<Integer> starts = new ArrayList<Integer>();
		boolean pre = false;
		for (int lineStart = 0; lineStart < wikiSource.length();) {
			int nl = wikiSource.indexOf('\n', lineStart);
			int lineEnd = nl < 0 ? wikiSource.length() : nl;
			String line = wikiSource.substring(lineStart, lineEnd);
			if (!pre && line.startsWith("!")) {
				starts.add(lineStart);
			}
			int open = line.lastIndexOf("{{{");
			int close = line.lastIndexOf("}}}");
			if (open >= 0 || close >= 0) {
				pre = open > close;
			}
			lineStart = lineEnd + 1;
		}
		return starts;
	}

}
