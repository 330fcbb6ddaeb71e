package de.dalsano.dwzmodel.graph2.calc;

/**
 * How cluttered a visual graph looks: counts of its parts and of their label characters.
 */
public class GraphEntropy {

	public int nodeCount;

	public int nodeLabelChars;

	public int linkCount;

	public int linkLabelChars;

	public int captionCount;

	public int captionLabelChars;

}
