package de.dalsano.itemset.index;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.itemset.IProperty;

/**
 * An index over properties.
 */
public interface IItemSetPropertyIndex extends IItemSetManagedIndex {

	void onPropertyAdd(IProperty property, CBrowserRenderableContent newContent) throws Exception;

	/**
	 * @param property as it was before the removal
	 */
	void onPropertyRemove(IProperty property, CBrowserRenderableContent oldContent) throws Exception;

	void onPropertyChange(IProperty property, CBrowserRenderableContent oldContent,
	        CBrowserRenderableContent newContent) throws Exception;

}
