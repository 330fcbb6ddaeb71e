package de.dalsano.dwzmodel.graph;

/**
 * Whether a caption (legend entry) describes nodes or links. The lower-cased name is sent as the
 * caption "type".
 */
public enum VisualType {

	Node, Link;

}
