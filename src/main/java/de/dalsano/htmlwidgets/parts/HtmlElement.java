package de.dalsano.htmlwidgets.parts;

import de.dalsano.htmlwidgets.ToHtml;
import de.dalsano.texthtml.text.EncTool;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTML element with CSS classes, attributes and child nodes. Subclasses take the parent they are
 * meant for as first constructor argument, but are NOT attached to it: add them to the parent's
 * {@link #children} (or use {@link #html(ToHtml)}).
 * 
 * @param <SELF> the subclass, returned by the builder methods
 */
public abstract class HtmlElement<SELF extends HtmlElement<SELF>> implements ToHtml {

	public final List<ToHtml> children = new ArrayList<ToHtml>();

	private final String tag;

	private final List<String> cssClasses = new ArrayList<String>();

	/** attribute values, not yet escaped */
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	protected HtmlElement(String tag, Attribute... attributes) {
		this.tag = tag;
		for(Attribute a : attributes) {
			addAttribute(a.name, a.value);
		}
	}

	@SuppressWarnings("unchecked")
	private SELF self() {
		return (SELF)this;
	}

	/**
	 * Adds CSS classes after those already set.
	 */
	public SELF cssClasses(String... classes) {
		for(String c : classes) {
			this.cssClasses.add(c);
		}
		return self();
	}

	/**
	 * Sets an attribute; a null value leaves it out. The name "class" adds a CSS class instead.
	 */
	public SELF addAttribute(String name, String value) {
		if(name.equals("class")) {
			return value == null ? self() : cssClasses(value);
		}
		if(value == null) {
			this.attributes.remove(name);
		} else {
			this.attributes.put(name, value);
		}
		return self();
	}

	/**
	 * Adds a child node.
	 */
	public SELF html(ToHtml child) {
		this.children.add(child);
		return self();
	}

	/**
	 * @return the HTML inside the tag before the children; here ""
	 */
	protected String innerHtml() {
		return "";
	}

	/**
	 * @return true if this element has neither inner HTML nor children
	 */
	public boolean isEmpty() {
		return this.children.isEmpty() && innerHtml().isEmpty();
	}

	/**
	 * Renders the tag with its inner HTML on one line; with children, each child goes on its own
	 * line indented by two more spaces, followed by the end tag. An input renders as "&lt;input
	 * .../&gt;".
	 */
	@Override
	public String toHtml(String indent) {
		StringBuilder b = new StringBuilder(indent).append('<').append(this.tag);
		if(!this.cssClasses.isEmpty()) {
			b.append(" class=\"").append(EncTool.htmlText(String.join(" ", this.cssClasses))).append('"');
		}
		for(Map.Entry<String, String> e : this.attributes.entrySet()) {
			b.append(' ').append(e.getKey()).append("=\"").append(EncTool.htmlText(e.getValue())).append('"');
		}
		if(this.tag.equals("input")) {
			return b.append("/>").toString();
		}
		b.append('>').append(innerHtml());
		if(!this.children.isEmpty()) {
			for(ToHtml child : this.children) {
				b.append('\n').append(child.toHtml(indent + "  "));
			}
			b.append('\n').append(indent);
		}
		return b.append("</").append(this.tag).append('>').toString();
	}

	@Override
	public String toString() {
		return toHtml("");
	}

}
