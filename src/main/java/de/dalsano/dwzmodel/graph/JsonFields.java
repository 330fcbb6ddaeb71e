package de.dalsano.dwzmodel.graph;

import de.dalsano.dwzmodel.graph2.JsonGraphs;

/**
 * Keys of the graph JSON, the same in both graph packages.
 */
public class JsonFields {

	public static final String LABEL = JsonGraphs.JSON_ATT_LABEL;

	public static final String XID = JsonGraphs.JSON_ATT_XID;

	public static final String TYPENUMBER = JsonGraphs.JSON_ATT_TYPENUMBER;

	public static final String CLAZZ = JsonGraphs.JSON_ATT_CSSCLASS;

}
