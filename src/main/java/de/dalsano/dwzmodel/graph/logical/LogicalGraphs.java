package de.dalsano.dwzmodel.graph.logical;

import de.dalsano.dwzmodel.graph.GraphJob;
import de.dalsano.dwzmodel.graph.LinkBaseType;
import de.dalsano.mybase.model.api.IMyBase;

import java.util.ArrayList;
import java.util.List;

import org.zallalix.base.XId;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.ITriple;

/**
 * Reads logical links from the model.
 */
public class LogicalGraphs {

	/**
	 * @return the stated and inferred links going out of the node to other entities of the model.
	 *         Self-links are left out unless the job shows them.
	 */
	public static List<LogicalLink> explore(IMyBase myBase, GraphJob job, LogicalGraph logicalGraph, XId nodeId,
			int depth) {
		List<LogicalLink> links = new ArrayList<LogicalLink>();
		for(ITriple<XId, XId, XId> t : Iterators.toList(myBase.infModel().getTriples(nodeId, null, null))) {
			if((!job.showSelfLinks && t.o().equals(nodeId)) || myBase.itemSet().getEntityById(t.o()) == null) {
				continue;
			}
			LinkBaseType type = myBase.tripleIndex().contains(t.s(), t.p(), t.o()) ? LinkBaseType.StatedTriple
					: LinkBaseType.InferredTriple;
			links.add(new LogicalLink(logicalGraph, t.s(), t.p(), t.o(), type));
		}
		return links;
	}

}
