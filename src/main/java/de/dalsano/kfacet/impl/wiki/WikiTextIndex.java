package de.dalsano.kfacet.impl.wiki;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.event.AttributeEvent;
import de.dalsano.itemset.index.IItemSetItemIndex;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.search.AbstractIndexOnTextIndex;
import de.dalsano.mybase.model.search.SearchEngine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.base.value.XValue;

/**
 * Keeps the wiki text of the items in the search engine's "wikiText" bucket, which the full-text
 * search and {@link WikiFacet#updateAutoLinks} query. Wiki text changes arrive as attribute events;
 * a recompute replays the items and reads their wiki text.
 */
public class WikiTextIndex extends AbstractIndexOnTextIndex implements IItemSetItemIndex {

	private static final XId ID = Base.toId("_indexWikiText");

	private final IMyBase myBase;

	/** the text each item is indexed with, to take it out again */
	private final Map<XId, String> indexed = new ConcurrentHashMap<XId, String>();

	public WikiTextIndex(IMyBase myBase) {
		super(myBase.indexManager(), myBase.searchEngine().getTextIndexBucket(SearchEngine.BUCKET_WIKITEXT), ID,
				"Wiki Text Index");
		this.myBase = myBase;
		myBase.eventBus().addHandlerToSource(AttributeEvent.TYPE, VocabularyFacetWiki.ATTRIBUTE_WIKITEXT,
				new AttributeEvent.AttributeEventHandler() {
					@Override
					public void onAttributeEvent(AttributeEvent event) {
						if (isComputed()) {
							XValue text = event.getNewValue();
							update(event.getEntityId(), text == null ? null : text.toString());
						}
					}
				});
	}

	private void update(XId itemId, String text) {
		String old = text == null ? this.indexed.remove(itemId) : this.indexed.put(itemId, text);
		if (old != null || text != null) {
			this.textIndex.updateIndexText(old, text, itemId);
		}
	}

	@Override
	public void clear() {
		super.clear();
		this.indexed.clear();
	}

	@Override
	public XId getId() {
		return ID;
	}

	@Override
	public String getStats() {
		return this.indexed.size() + " wiki texts";
	}

	/**
	 * A new or replayed item brings its wiki text, a deleted one takes it away; a rename changes
	 * nothing here.
	 */
	@Override
	public void onItemChange(XId itemId, CBrowserRenderableContent oldContent, CBrowserRenderableContent newContent) {
		if (newContent == null) {
			update(itemId, null);
		} else if (oldContent == null) {
			IItem item = this.myBase.itemSet().getItemById(itemId);
			String text = item == null ? null : WikiItem.getWikiSource(item);
			if (text != null) {
				update(itemId, text);
			}
		}
	}

}
