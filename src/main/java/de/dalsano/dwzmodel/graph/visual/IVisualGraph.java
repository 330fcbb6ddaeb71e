package de.dalsano.dwzmodel.graph.visual;

import java.util.List;
import java.util.Set;

/**
 * A graph ready to be rendered: nodes, links between them and captions.
 */
public interface IVisualGraph {

	/** @return the captions; mutable */
	List<ICaptionEntry> getCaptions();

	/** @return the nodes of the start items; mutable */
	Set<IVisualNode> getCentralNodes();

	Iterable<IVisualLink> getLinks();

	int getNodeCount();

	Iterable<IVisualNode> getNodes();

}
