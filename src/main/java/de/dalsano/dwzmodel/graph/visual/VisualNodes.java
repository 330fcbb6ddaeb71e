/*
 * Stores and reads a boolean "marked" flag in a node's JSON attributes, which toJon copies into
 * each exported node.
 */
package de.dalsano.dwzmodel.graph.visual;

public class VisualNodes {

	public static final String ATT_MARKED = "marked";

	public static void setMarked(IVisualNode node, boolean marked) {
		node.getJsonAttributes().putBoolean(ATT_MARKED, marked);
	}

	public static boolean isMarked(IVisualNode node) {
		return node.getJsonAttributes().isTrue(ATT_MARKED);
	}

}
