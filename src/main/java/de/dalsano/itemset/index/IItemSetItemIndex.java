package de.dalsano.itemset.index;

import de.dalsano.cmodel.content.CBrowserRenderableContent;

import org.zallalix.base.XId;

/**
 * An index over items.
 */
public interface IItemSetItemIndex extends IItemSetManagedIndex {

	/**
	 * An item was added (old content null), changed or removed (new content null).
	 */
	void onItemChange(XId itemId, CBrowserRenderableContent oldContent, CBrowserRenderableContent newContent)
	        throws Exception;

}
