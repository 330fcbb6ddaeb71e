package com.valtevex.common.client.view.forms;

import com.google.gwt.user.client.ui.UIObject;

/**
 * Sets HTML5 properties (e.g. required, type) on the element of a widget.
 */
public class Html5DomUtil {

	/**
	 * @param value null removes the attribute, so the browser's default applies
	 */
	public static void setPropertyString(UIObject widget, String name, String value) {
		if (value == null) {
			widget.getElement().removeAttribute(name);
		} else {
			widget.getElement().setPropertyString(name, value);
		}
	}

}
