/*
 * Wraps a triple index so that reads depend on the index state. Each query first calls
 * ensureIsComputed, which forwards to the IndexState that the IndexManager hands out when the
 * constructor registers this wrapper. Writes (index, deIndex, clear and the
 * onTripleAdd/onTripleRemove callbacks) go straight to the base index with no such check, so
 * triples keep flowing in while the index is still being computed. The base can be swapped with
 * setTripleIndex; equals and hashCode follow whichever base is current.
 */
package de.dalsano.itemset.impl;

import de.dalsano.itemset.index.IItemSetTripleIndex;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.itemset.index.IndexState;

import java.util.Iterator;

import org.zallalix.base.XId;
import org.zallalix.core.XX;
import org.zallalix.index.ITripleIndex;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.Constraint;
import org.zallalix.index.query.ITriple;

/**
 * Management abstraction around an {@link ITripleIndex<XId,XId,XId>} to do operations while the index might be
 * "locked/being computed"
 */
public class ManagedTripleIndex implements ITripleIndex<XId, XId, XId>, IItemSetTripleIndex {

    /**
     * Not final, so setTripleIndex can replace it; triples held in an old base are not carried
     * over.
     */
    private ITripleIndex<XId, XId, XId> baseTripleIndex;
    private final IndexState indexState;

    public ManagedTripleIndex(ITripleIndex<XId, XId, XId> baseTripleIndex, IndexManager indexManager) {
        assert baseTripleIndex != null;
        // The base is set before this object is handed to register, so it is fully wired when the
        // manager first sees it.
        setTripleIndex(baseTripleIndex);
        // Registers under the constant id from getId, so every instance registers with that same
        // id.
        this.indexState = indexManager.register(this, getId(), "ManagedTripleIndex");
    }

    /**
     * @param baseTripleIndex under which to store the triples
     */
    public void setTripleIndex(ITripleIndex<XId, XId, XId> baseTripleIndex) {
        assert baseTripleIndex != null;
        this.baseTripleIndex = baseTripleIndex;
    }

    @Override
    public void clear() {
        // Clears without a computed check, like the other writes.
        this.baseTripleIndex.clear();
    }

    @Override
    public boolean contains(Constraint<XId> c1, Constraint<XId> c2, Constraint<XId> c3) {
        // Passing null asks for no progress reporting.
        ensureIsComputed(null);
        return this.baseTripleIndex.contains(c1, c2, c3);
    }

    @Override
    public boolean contains(XId c1, XId c2, XId c3) {
        ensureIsComputed(null);
        return this.baseTripleIndex.contains(c1, c2, c3);
    }

    @Override
    public boolean deIndex(XId s, XId p, XId o) {
        // no locking check
        return this.baseTripleIndex.deIndex(s, p, o);
    }

    @Override
    public String dump() {
        ensureIsComputed(null);
        return this.baseTripleIndex.dump();
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the base index with obj, not this wrapper.
        return this.baseTripleIndex.equals(obj);
    }

    @Override
    public Iterator<ITriple<XId, XId, XId>> getTriples(Constraint<XId> c1, Constraint<XId> c2, Constraint<XId> c3) {
        ensureIsComputed(null);
        return this.baseTripleIndex.getTriples(c1, c2, c3);
    }

    @Override
    public Iterator<ITriple<XId, XId, XId>> getTriples(XId c1, XId c2, XId c3) {
        ensureIsComputed(null);
        return this.baseTripleIndex.getTriples(c1, c2, c3);
    }

    @Override
    public int hashCode() {
        return this.baseTripleIndex.hashCode();
    }

    @Override
    public boolean index(XId s, XId p, XId o) {
        // no locking check
        return this.baseTripleIndex.index(s, p, o);
    }

    @Override
    public boolean isEmpty() {
        ensureIsComputed(null);
        return this.baseTripleIndex.isEmpty();
    }

    @Override
    public String toString() {
        // Even toString forces computation, so logging this object may trigger an index build.
        ensureIsComputed(null);
        return this.baseTripleIndex.toString();
    }

    // IItemSetIndex

    @Override
    public XId getId() {
        // A new id is made from the same string on every call.
        return XX.toId("lazyTripleIndex");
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
    public int size() {
        ensureIsComputed(null);
        // Counts by walking every triple with all three positions left open, so the cost grows
        // with the index size.
        return Iterators.count(this.baseTripleIndex.getTriples((XId) null, null, null));
    }

    @Override
    public String getStats() {
        // Returns a fixed label and does not force computation.
        return "lazyTripleIndex";
    }

    @Override
    public Iterator<XId> getObjects_XXX() {
        ensureIsComputed(null);
        return this.baseTripleIndex.getObjects_XXX();
    }

    @Override
    public Iterator<XId> getObjects_SPX(XId s, XId p) {
        ensureIsComputed(null);
        return this.baseTripleIndex.getObjects_SPX(s, p);
    }

    @Override
    public Iterator<XId> getPredicates_XXX() {
        ensureIsComputed(null);
        return this.baseTripleIndex.getPredicates_XXX();
    }

    @Override
    public Iterator<XId> getPredicates_SXX(XId s) {
        ensureIsComputed(null);
        return this.baseTripleIndex.getPredicates_SXX(s);
    }

    @Override
    public Iterator<XId> getPredicates_SXO(XId s, XId o) {
        ensureIsComputed(null);
        return this.baseTripleIndex.getPredicates_SXO(s, o);
    }

    @Override
    public Iterator<XId> getSubjects_XXX() {
        ensureIsComputed(null);
        return this.baseTripleIndex.getSubjects_XXX();
    }

    @Override
    public Iterator<XId> getSubjects_XPO(XId p, XId o) {
        ensureIsComputed(null);
        return this.baseTripleIndex.getSubjects_XPO(p, o);
    }

    @Override
    public void onTripleAdd(XId s, XId p, XId o) throws Exception {
        // Listener callbacks feed the base index directly, and the boolean results of index and
        // deIndex are dropped.
        this.baseTripleIndex.index(s, p, o);
    }

    @Override
    public void onTripleRemove(XId s, XId p, XId o) throws Exception {
        this.baseTripleIndex.deIndex(s, p, o);
    }

}
