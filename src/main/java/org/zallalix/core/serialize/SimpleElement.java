/*
 * Mutable element node that the parsers fill in. The name is fixed when it is created, attributes
 * are set one by one (setting a name again keeps the last value), content defaults to "" and
 * children are added to the list it exposes.
 */
package org.zallalix.core.serialize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The {@link ZallalixElement} the parsers build.
 */
public class SimpleElement implements ZallalixElement {

	private final String name;
	private final Map<String, String> attributes = new HashMap<String, String>();
	private final List<ZallalixElement> children = new ArrayList<ZallalixElement>();
	/**
	 * Starts as "" so that getContent keeps the interface rule for elements without text.
	 */
	private String content = "";

	public SimpleElement(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getAttribute(String attributeName) {
		return this.attributes.get(attributeName);
	}

	@Override
	public List<ZallalixElement> getChildren() {
		// Returns the live list, not a copy; the parsers add children through it.
		return this.children;
	}

	@Override
	public String getContent() {
		return this.content;
	}

	public void setAttribute(String attributeName, String value) {
		this.attributes.put(attributeName, value);
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "<" + this.name + " " + this.attributes + ">" + this.content + this.children;
	}

}
