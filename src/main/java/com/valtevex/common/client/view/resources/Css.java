/*
 * Declares one method per class in the shared stylesheet; the GWT-generated implementation returns
 * the class name actually emitted in the compiled CSS, so callers should use these methods, not
 * literal strings.
 */
package com.valtevex.common.client.view.resources;

import com.google.gwt.resources.client.CssResource;

public interface Css extends CssResource {

	String alignTop();


	String close();

	String inline();

	String showOnHover();

	String forceVisible();

	String hideElementForced();

	String hovered();

	String centered();

	String faint();

	String highlight();

	String pullLeft();

	String pullRight();

	String secondary();

	String small();

	/**
	 * Use style for corporate font
	 */
	public String corporateFont();

	String rightAligned();
	
	String takeSpace();

	/**
	 * Styling for the placeholder text of an INPUT element.
	 */
	String placeholder();

	String invalid();

	String locked();

	// Bootstrap Dropdown
	

	String btnGroup();
	/**
	 * Each name here needs a matching class in common.css, or the GWT compile fails.
	 */
	String btn();
	String dropdownMenu();
	String dropdownToggle();
	String active();
	String caret();
	String dropdown();
	String typeahead();
	String disabled();
	String open();

	String tooltip();
	String validationTooltip();
}
