package de.dalsano.dwzmodel.graph2;

import de.dalsano.dwzmodel.graph.GraphJob;
import de.dalsano.dwzmodel.graph2.calc.VisualGraphMaker;
import de.dalsano.dwzmodel.graph2.logical.LogicalGraph;
import de.dalsano.dwzmodel.graph2.visual.VisualGraph;
import de.dalsano.json.JON;
import de.dalsano.mybase.model.api.IMyBase;

import java.util.SortedSet;

import org.zallalix.base.XId;

/**
 * Entry point: the graph of the neighbourhood of some items, as JSON for the browser.
 */
public class Graphs {

	/**
	 * Explores the model from the start items (see {@link LogicalGraph#explore}), simplifies the
	 * result by patterns and converts it. Call under the MyBase read lock.
	 * 
	 * @param secondaryItemIds further items to explore from, not shown as central
	 * @param maxDepth negative for the {@link GraphJob} default
	 * @param maxNodes negative for the {@link GraphJob} default
	 * @return "captions", "nodes" (central nodes first) and "links" (source and target are node
	 *         indexes); frontier nodes and their links have the CSS class "frontier"
	 */
	public static JON createGraphAsJSON(IMyBase myBase, SortedSet<XId> startItemIds, SortedSet<XId> secondaryItemIds,
			int maxDepth, int maxNodes) {
		GraphJob defaults = new GraphJob();
		LogicalGraph logicalGraph = new LogicalGraph(myBase);
		logicalGraph.explore(startItemIds, secondaryItemIds, maxDepth < 0 ? defaults.maxDepth : maxDepth,
				maxNodes < 0 ? defaults.maxNodes : maxNodes);
		VisualGraph visualGraph = VisualGraphMaker.toVisualGraph_2(logicalGraph);
		return JsonGraphs.toJon(visualGraph);
	}

}
