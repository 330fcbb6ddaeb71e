/*
 * Wraps a shared TextIndex of XId values as an index run by an IndexManager. The constructor
 * registers the instance once and keeps the IndexState it gets back; every computation check goes
 * through that state. The getters for size, emptiness and serializable state call
 * ensureIsComputed(null) before they read the text index. setSerializableState writes to the text
 * index directly. Subclasses add text through the protected textIndex field.
 */
package de.dalsano.mybase.model.search;

import de.dalsano.itemset.index.ICanSerialize;
import de.dalsano.itemset.index.IItemSetManagedIndex;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.itemset.index.IndexState;
import de.dalsano.textsearch.text.TextIndex;

import java.io.Serializable;

import org.zallalix.base.XId;
import org.zallalix.index.impl.trie.SmallTrieStringMapSetIndex;

public abstract class AbstractIndexOnTextIndex implements IItemSetManagedIndex,
        ICanSerialize {

    /**
     * The text index is passed in by the caller, so clear and the state methods act on that
     * instance and on anything else that holds it.
     */
    protected TextIndex<XId> textIndex;

    private final IndexState indexState;

    public AbstractIndexOnTextIndex(IndexManager indexManager,
            TextIndex<XId> textIndex, XId id, String label) {
        this.textIndex = textIndex;
        this.indexState = indexManager.register(this,
                id, label);
    }

    @Override
    public void clear() {
        this.textIndex.clear();
    }

    @Override
    public boolean ensureIsComputed(IndexManager.IIndexProgress indexProgress) {
        return this.indexState.ensureIsComputed(indexProgress);
    }

    @Override
    public boolean isComputed() {
        return this.indexState.isComputed();
    }

    @Override
    public Serializable getSerializableState() {
        // Computes the index with no progress object before exporting, so the state reflects the
        // indexed content.
        this.ensureIsComputed(null);
        return this.textIndex.getInternalIndexState();
    }

    @Override
    public boolean isEmpty() {
        this.ensureIsComputed(null);
        return this.textIndex.isEmpty();
    }

    /**
     * The state is cast to SmallTrieStringMapSetIndex.Node, and any other type throws
     * ClassCastException; the raw TextIndex cast lets setInternalIndexState take it without
     * generic checks.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public void setSerializableState(Serializable serializableState) {
        ((TextIndex) this.textIndex).setInternalIndexState((SmallTrieStringMapSetIndex.Node) serializableState);
    }

    @Override
    public int size() {
        this.ensureIsComputed(null);
        return this.textIndex.size();
    }

}
