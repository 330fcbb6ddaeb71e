package de.dalsano.dwzmodel.graph;

import de.dalsano.dwzmodel.graph2.visual.VisualGraphs;

/**
 * Limits for exploring and simplifying a graph. The pattern limits default to the graph2 ones.
 */
public class GraphJob {

	/** Largest distance from the start items at which nodes are added */
	public int maxDepth = 2;

	/** Node count at which exploring stops */
	public int maxNodes = 40;

	/** Most node patterns turned into captions */
	public int maxNodeTypes = VisualGraphs.MAX_NODE_PATTERNS;

	/** Fewest members of a hasType pattern */
	public int minNodeTypeMembers = VisualGraphs.MIN_NODES_PER_PATTERN;

	/** Fewest members of any other node pattern */
	public int minNodePatternMembers = VisualGraphs.MIN_NODES_PER_PATTERN;

	/** Most link relations turned into captions */
	public int maxLinkTypes = VisualGraphs.MAX_LINK_PATTERNS;

	/** Fewest links of a relation turned into a caption */
	public int minLinkTypeMembers = VisualGraphs.MIN_LINKS_PER_PATTERN;

	/** Whether links from a node to itself are kept */
	public boolean showSelfLinks = false;

}
