/*
 * Builds a form whose method attribute is the lowercased enum name, so POST gives "post". Each
 * input method creates an input and appends it as the next child, so inputs render in call order.
 */
package de.dalsano.htmlwidgets.elements.form;

import de.dalsano.htmlwidgets.parts.HtmlElement;

/**
 * A &lt;form&gt;; the input* methods create an input and add it as a child.
 */
public class Form extends HtmlElement<Form> {

	public enum METHOD {
		GET, POST
	}

	public Form(HtmlElement<?> parent, METHOD method, String action) {
		super("form");
		addAttribute("method", method.name().toLowerCase());
		addAttribute("action", action);
	}

	/**
	 * Returns the new input rather than the form, so further chained calls act on the input.
	 */
	public HiddenInput inputHidden(String name, String value) {
		HiddenInput input = new HiddenInput(this, name, value);
		this.children.add(input);
		return input;
	}

	public TextInput inputText(String placeholder, String name, String value) {
		TextInput input = new TextInput(this, placeholder, name, value);
		this.children.add(input);
		return input;
	}

	public SubmitInput inputSubmit(String value) {
		SubmitInput input = new SubmitInput(this, value);
		this.children.add(input);
		return input;
	}

}
