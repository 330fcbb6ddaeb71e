package de.dalsano.dwzmodel.graph2.visual;

import de.dalsano.json.JON;

import java.util.HashSet;
import java.util.Set;

/**
 * A node or link of a {@link VisualGraph}, with CSS classes and JSON attributes for the browser.
 */
public abstract class VisualEntity {

	private final VisualGraph visualGraph;

	private final Set<String> cssClasses = new HashSet<String>();

	public VisualEntity(VisualGraph visualGraph) {
		this.visualGraph = visualGraph;
	}

	public VisualGraph getVisualGraph() {
		return this.visualGraph;
	}

	/** @return the CSS classes set on this entity; subclasses add derived ones to a copy */
	public Set<String> getCssClasses() {
		return this.cssClasses;
	}

	public boolean hasCssClass(String cssClass) {
		return getCssClasses().contains(cssClass);
	}

	public abstract JON getJsonAttributes();

}
