/*
 * Keeps item content in the shared text index under each item's id. The index registers with the
 * IndexManager under the id "_indexItemContent", and getId returns that same id. onItemChange
 * turns the old and new content into strings and passes both to updateIndexText; a change is
 * skipped only when neither side has text.
 */
package de.dalsano.mybase.model.search;

import com.google.web.bindery.event.shared.EventBus;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.itemset.index.IItemSetItemIndex;
import de.dalsano.itemset.index.IItemSetManagedIndex;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.textsearch.text.TextIndex;

import org.zallalix.base.Base;
import org.zallalix.base.XId;

public class ItemContentIndex extends AbstractIndexOnTextIndex implements IItemSetManagedIndex,
        IItemSetItemIndex {

    public ItemContentIndex(IndexManager indexManager, TextIndex<XId> textIndex, EventBus eventBus) {
        super(indexManager, textIndex, Base.toId("_indexItemContent"), "Item Title Index");
    }

    /**
     * Must match the id given to the superclass constructor, which is the id registered with the
     * IndexManager.
     */
    @Override
    public XId getId() {
        return Base.toId("_indexItemContent");
    }

    /**
     * Passes a null old string when content is added and a null new string when it is removed.
     */
    private void updateIndexItemContent(String oldString, String newString, XId id) {
        this.textIndex.updateIndexText(oldString, newString, id);
    }

    @Override
    public String getStats() {
        return "no stats";
    }

    @Override
    public void onItemChange(XId itemId, CBrowserRenderableContent oldContent,
            CBrowserRenderableContent newContent) throws Exception {

        // Null content stands for no text on that side of the change, so additions and deletions
        // share one path.
        String oldString = oldContent == null ? null : oldContent.getContentAsString();
        String newString = newContent == null ? null : newContent.getContentAsString();

        // Skips the update only when both sides are null; an item that never had content and still
        // has none leaves the index untouched.
        if (oldString != null || newString != null) {
            this.updateIndexItemContent(oldString, newString, itemId);
        }
    }
}
