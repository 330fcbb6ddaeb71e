/*
 * Renders one property difference as nested spans: the name, an assign marker and the value or
 * values. These are wrapped in a span of class add, remove or change. The choice depends only on
 * which of oldValue and newValue is null, and values appear as their escaped toString text.
 */
package de.dalsano.dwz1.dui.versions;

import de.dalsano.htmlwidgets.ToHtml;
import de.dalsano.texthtml.text.EncTool;

import org.zallalix.base.value.XValue;

public class VersionSummaryProperty implements ToHtml {

	public String name;
	public XValue oldValue, newValue;

	/**
	 * Precondition: at least one value is set. With both null the add branch is taken, and with
	 * assertions off value.toString() throws a NullPointerException.
	 */
	@Override
	public String toHtml(String indent) {
		if (oldValue == null) {
			assert newValue != null;
			return indent + "<span class='add'>" // begin add
			+ "<span class='name'>" + EncTool.htmlText(name) + "</span>" // name
			+ "<span class='assign'></span>" // assign
			+ "<span class='newValue'>" + toHtml(newValue) + "</span>" // newValue
			+ "</span>"; // end add
		} else if (newValue == null) {
			assert oldValue != null;
			return indent + "<span class='remove'>" // begin remove
			+ "<span class='name'>" + EncTool.htmlText(name) + "</span>" // name
			+ "<span class='assign'></span>" // assign
			+ "<span class='oldValue'>" + toHtml(oldValue) + "</span>" // oldValue
			+ "</span>"; // end remove
		} else {
			assert oldValue != null;
			assert newValue != null;
			return indent + "<span class='change'>" // begin change
			+ "<span class='name'>" + EncTool.htmlText(name) + "</span>" // name
			+ "<span class='assign'></span>" // assign
			+ "<span class='oldValue'>" + toHtml(oldValue) + "</span>" // oldValue
			+ "<span class='arrow'></span>" // arrow
			+ "<span class='newValue'>" + toHtml(newValue) + "</span>" // newValue
			+ "</span>"; // end change
		}
	}

	private String toHtml(XValue value) {
		return EncTool.htmlText(value.toString());
	}

}
