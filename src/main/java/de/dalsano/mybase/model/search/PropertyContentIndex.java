/*
 * Keeps property content in the shared text index under each property's id. The index registers
 * with the IndexManager under "_indexPropertyContent". Each of its three callbacks turns a
 * property event into one updateIndexPropertyContent call with old and new strings: add passes
 * null as old, remove passes null as new, and change passes both. Unlike the item index, these
 * callbacks do not check content for null.
 */
package de.dalsano.mybase.model.search;

import com.google.web.bindery.event.shared.EventBus;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.index.IItemSetManagedIndex;
import de.dalsano.itemset.index.IItemSetPropertyIndex;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.textsearch.text.TextIndex;

import org.zallalix.base.Base;
import org.zallalix.base.XId;

public class PropertyContentIndex extends AbstractIndexOnTextIndex implements IItemSetManagedIndex,
        IItemSetPropertyIndex {

    public PropertyContentIndex(IndexManager indexManager, TextIndex<XId> textIndex, EventBus eventBus) {
        super(indexManager, textIndex, Base.toId("_indexPropertyContent"),
                "Property Content Index");
    }

    @Override
    public XId getId() {
        return Base.toId("_indexPropertyContent");
    }

    /**
     * Public so that callers other than the property callbacks can feed text under a given id.
     */
    public void updateIndexPropertyContent(String oldString, String newString, XId id) {
        this.textIndex.updateIndexText(oldString, newString, id);
    }

    @Override
    public String getStats() {
        // Forces the index to be computed before returning, although the returned text is a fixed
        // string.
        this.ensureIsComputed(null);
        return "no stats";
    }

    @Override
    public void onPropertyAdd(IProperty property, CBrowserRenderableContent newContent)
            throws Exception {
        // A newly added property has no old text; a null newContent throws a NullPointerException
        // here.
        this.updateIndexPropertyContent(null, newContent.getContentAsString(), property.getId());
    }

    @Override
    public void onPropertyRemove(IProperty property, CBrowserRenderableContent oldContent)
            throws Exception {
        // A removed property has no new text left to index, so only the old text is taken out.
        this.updateIndexPropertyContent(oldContent.getContentAsString(), null, property.getId());
    }

    @Override
    public void onPropertyChange(IProperty property, CBrowserRenderableContent oldContent,
            CBrowserRenderableContent newContent) throws Exception {
        // Both contents must be non-null; the old text is replaced by the new one for the same
        // property id.
        this.updateIndexPropertyContent(oldContent.getContentAsString(),
                newContent.getContentAsString(), property.getId());
    }
}
