package de.dalsano.dwz1.webgui;

/**
 * The values of the request parameter "output": what a handler answers.
 */
public enum RestOutput {
	/** a page */
	html,
	/** JSON data */
	json
}
