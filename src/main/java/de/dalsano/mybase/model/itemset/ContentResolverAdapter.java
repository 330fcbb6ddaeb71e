package de.dalsano.mybase.model.itemset;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.fact.IHasContent;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItemSet;
import de.dalsano.textsearch.spi.IContentResolver;

import org.zallalix.base.XId;

/**
 * Resolves the content string of any entity of an item set: items and properties.
 */
public class ContentResolverAdapter implements IContentResolver<XId> {

	private final IItemSet itemSet;

	public ContentResolverAdapter(IItemSet itemSet) {
		this.itemSet = itemSet;
	}

	/**
	 * @return null for an unknown id or an entity without content
	 */
	@Override
	public String getContentAsStringForTextIndexing(XId id) {
		IEntity entity = this.itemSet.getEntityById(id);
		if (!(entity instanceof IHasContent)) {
			return null;
		}
		CBrowserRenderableContent content = ((IHasContent) entity).getContent();
		return content == null ? null : content.getContentAsString();
	}

}
