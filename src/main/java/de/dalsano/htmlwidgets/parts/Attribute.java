package de.dalsano.htmlwidgets.parts;

/**
 * An HTML attribute; the value is escaped when rendered.
 */
public class Attribute {

	final String name;

	final String value;

	public Attribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

}
