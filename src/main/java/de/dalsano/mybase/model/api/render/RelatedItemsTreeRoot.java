package de.dalsano.mybase.model.api.render;

import java.util.List;

/**
 * The related items of an item, ready to render: forward rows, then inverse rows.
 */
public class RelatedItemsTreeRoot {

	private final List<RenderRel> rels;

	public RelatedItemsTreeRoot(List<RenderRel> rels) {
		this.rels = rels;
	}

	public List<RenderRel> getRels() {
		return this.rels;
	}

}
