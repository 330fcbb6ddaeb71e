/*
 * Renders a subject-predicate-object statement as three adjacent spans of class stmtpart, each
 * also classed by its role.
 */
package de.dalsano.dwz1.dui.versions;

import de.dalsano.htmlwidgets.ToHtml;
import de.dalsano.texthtml.text.EncTool;

public class VersionSummaryStatement implements ToHtml {

	/**
	 * Subject
	 */
	public String s;

	/**
	 * Predicate
	 */
	public String p;

	/**
	 * Object
	 */
	public String o;

	@Override
	public String toHtml(String indent) {
		// The indent argument is ignored. A null part stays null in enc, so string concatenation
		// writes the text null into its span.
		return "<span class='stmtpart subject'>" + enc(s) + "</span><span class='stmtpart predicate'>" + enc(p) + "</span><span class='stmtpart object'>" + enc(o) + "</span>";
	}

	private static String enc(String text) {
		return text == null ? null : EncTool.htmlText(text);
	}

}
