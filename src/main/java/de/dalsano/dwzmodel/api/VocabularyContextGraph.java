package de.dalsano.dwzmodel.api;

import de.dalsano.vocabulary.Vocabulary;

import org.zallalix.base.XId;

/**
 * Ids for the display of context graphs. Every property or attribute of this vocabulary is copied into
 * the JSON of a graph node or link under its local name.
 */
public class VocabularyContextGraph {

	public static final Vocabulary _CONTEXT_GRAPH = new Vocabulary("contextGraph");

	/** String holding an int; overrides the depth of the graph explored from this item */
	public static final XId ATTRIBUTE_MAX_DEPTH = _CONTEXT_GRAPH.id("maxDepth");

	/** String holding an int; overrides the number of nodes of the graph explored from this item */
	public static final XId ATTRIBUTE_MAX_NODES = _CONTEXT_GRAPH.id("maxNodes");

	/** String; the body of a CSS rule for the graph, with "${this}" standing for the item's selector */
	public static final XId ATTRIBUTE_STYLE_CSS = _CONTEXT_GRAPH.id("styleCss");

}
