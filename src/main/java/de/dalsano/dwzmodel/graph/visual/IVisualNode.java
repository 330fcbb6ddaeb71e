package de.dalsano.dwzmodel.graph.visual;

import de.dalsano.dwzmodel.graph.logical.LogicalNode;
import de.dalsano.json.JON;

import java.util.Set;

import org.zallalix.base.XId;

/**
 * A rendered node, standing for one logical node (which may unify several entities).
 */
public interface IVisualNode {

	/** @return the same mutable JSON attributes on every call */
	JON getJsonAttributes();

	/** @return the CSS classes; mutable */
	Set<String> getCssClasses();

	int getLinkCount();

	void setLinkCount(int linkCount);

	LogicalNode getPrimaryLogicalNode();

	/** @return the ids of the entities this node stands for */
	Set<XId> getLogicalNodes();

}
