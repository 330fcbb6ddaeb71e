package de.dalsano.dwzmodel.graph2.visual;

import org.zallalix.base.XId;

/**
 * How much a relation is preferred when links compete for display.
 */
public class RelationPreferences {

	/**
	 * @return between 0 and 1, higher is preferred; the same values as the old graph package
	 */
	public static double getRelationPreference(XId relation) {
		return de.dalsano.dwzmodel.graph.visual.VisualGraphs.getRelationPreference(relation);
	}

}
