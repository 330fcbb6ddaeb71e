/*
 * In-memory item that adds a reference flag and a content object to the shared entity storage.
 */
package de.dalsano.itemset.impl.mem;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.content.CWritableBrowserRenderableContent;
import de.dalsano.cmodel.content.impl.BrecNativeZallalixValue;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.impl.Items;

import org.zallalix.base.XId;

public class ItemMem extends AbstractEntityMem implements IItem {

    private boolean isReference = false;
    /**
     * One content object serves both getters, so writes through the writable view show up in
     * getContent.
     */
    private final CWritableBrowserRenderableContent content = new BrecNativeZallalixValue(null);

    public ItemMem(ItemSetMem itemSet, XId id) {
        super(itemSet, id);
    }

    public boolean isReference() {
        return this.isReference;
    }

    @Override
    public CBrowserRenderableContent getContent() {
        return this.content;
    }

    @Override
    public CWritableBrowserRenderableContent getWritableContent() {
        return this.content;
    }

    @Override
    public String getDisplayString() {
        // Looks the item up again by id in its set instead of reading this.content; with
        // ItemSetMem as the set, that lookup yields null.
        return Items.getDisplayString(itemSet(), getId());
    }

    @Override
    public void setIsReference(boolean isReference) {
        this.isReference = isReference;
    }

    @Override
    public String toDebugString() {
        return "item " + getId() + "=" + Items.getDisplayString(itemSet(), getId());
    }

}
