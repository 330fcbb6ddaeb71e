package com.valtevex.common.client.view.forms;

import com.google.gwt.user.client.ui.TextBoxBase;

/**
 * An HTML5 text input (e.g. of type email or number, maybe required) backed by a GWT text box; it is
 * the source of the validation events about its text.
 */
public interface IHtml5TextInput {

	TextBoxBase getTextBoxBase();

	String getText();

}
