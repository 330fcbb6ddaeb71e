package de.dalsano.mybase.model.api.render;

import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.mybase.model.api.IMyBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zallalix.base.XId;

/**
 * All relations of an item, stated and inferred: forward (item is the subject) and inverse (item
 * is the object), each relation with its targets.
 */
public class RelatedItems {

	/** relation to target to "is stated" */
	private final Map<XId, Map<XId, Boolean>> forward = new HashMap<XId, Map<XId, Boolean>>();

	private final Map<XId, Map<XId, Boolean>> inverse = new HashMap<XId, Map<XId, Boolean>>();

	/**
	 * Records a target. A target recorded as stated stays stated.
	 */
	public void add(boolean isInverse, XId relationId, XId targetId, boolean stated) {
		Map<XId, Map<XId, Boolean>> rels = isInverse ? this.inverse : this.forward;
		Map<XId, Boolean> targets = rels.get(relationId);
		if (targets == null) {
			targets = new HashMap<XId, Boolean>();
			rels.put(relationId, targets);
		}
		targets.merge(targetId, stated, Boolean::logicalOr);
	}

	/**
	 * @param relationId null for all relations
	 * @return the rows, forward before inverse; relations and targets ordered by content
	 */
	public RelatedItemsTreeRoot toRenderRelatedItems(IMyBase myBase, XId relationId) {
		List<RenderRel> rows = new ArrayList<RenderRel>();
		addRows(myBase, this.forward, false, relationId, rows);
		addRows(myBase, this.inverse, true, relationId, rows);
		return new RelatedItemsTreeRoot(rows);
	}

	private static void addRows(IMyBase myBase, Map<XId, Map<XId, Boolean>> rels, boolean isInverse, XId relationId,
	        List<RenderRel> rows) {
		for (XId rel : ItemSets.sortByItemContent(myBase.itemSet(), rels.keySet().iterator())) {
			if (relationId != null && !relationId.equals(rel)) {
				continue;
			}
			Map<XId, Boolean> targets = rels.get(rel);
			List<RenderTarget> renderTargets = new ArrayList<RenderTarget>();
			for (XId target : ItemSets.sortByItemContent(myBase.itemSet(), targets.keySet().iterator())) {
				renderTargets.add(new RenderTarget(target, !targets.get(target)));
			}
			rows.add(new RenderRel(rel, isInverse, renderTargets));
		}
	}

}
