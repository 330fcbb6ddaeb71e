package de.dalsano.dwzmodel.graph.visual;

import de.dalsano.dwzmodel.graph.logical.LogicalLink;
import de.dalsano.json.JON;

import java.util.Set;

/**
 * A rendered link between two visual nodes, standing for one logical link.
 */
public interface IVisualLink {

	IVisualNode getStart();

	IVisualNode getEnd();

	LogicalLink getLogicalLink();

	/** @return the same mutable JSON attributes on every call */
	JON getJsonAttributes();

	/** @return the CSS classes; mutable */
	Set<String> getCssClasses();

}
