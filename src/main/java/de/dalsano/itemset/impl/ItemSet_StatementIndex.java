/*
 * Maps each statement's triple to the set of statements carrying it, so an item set can find
 * statements for an exact (subject, predicate, object). onStatementAdd and onStatementRemove keep
 * the map current, and changes are ignored because only the triple is used as key. Every read
 * first calls ensureIsComputed, which delegates to the IndexState registered with the
 * IndexManager.
 */
package de.dalsano.itemset.impl;

import de.dalsano.cmodel.fact.CTriple;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.index.IItemSetStatementIndex;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.itemset.index.IndexManager.IIndexProgress;
import de.dalsano.itemset.index.IndexState;

import java.io.Serializable;
import java.util.Iterator;

import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.index.impl.SerializableMapSetIndex;
import org.zallalix.index.query.ITriple;

/**
 * Indexes statements by their triple.
 * 
 * 
 */

public class ItemSet_StatementIndex implements Serializable, IItemSetStatementIndex {

	private final XId id;

	/**
	 * Several statements may share one triple, so each key holds a set. The map is created with
	 * small entry sets.
	 */
	private final SerializableMapSetIndex<ITriple<XId, XId, XId>, IStatement> tripleId2statements;
	
	private final IndexState indexState;

	public ItemSet_StatementIndex(XId itemSetId, IndexManager indexManager) {
		// Appends a fixed suffix to the item set id, giving this index an id distinct from the
		// property index's.
		this.id = Base.toId(itemSetId+"-internalStmtIndex");
		this.tripleId2statements = SerializableMapSetIndex.createWithSmallEntrySets();
		// Registers after the map exists, passing getId, which already returns the derived id.
		this.indexState = indexManager.register(this, getId(), "Internal Statement-Index");
	}

	@Override
	public void clear() {
		this.tripleId2statements.clear();
	}
	
	@Override
	public boolean ensureIsComputed(IIndexProgress indexProgress) {
	    return this.indexState.ensureIsComputed(indexProgress);
    }
	
	@Override
	public boolean isComputed() {
		return this.indexState.isComputed();
	}
	
	@Override
	public XId getId() {
		return this.id;
	}

	/**
	 * @param matchingTriple
	 * @return the {@link IStatement} contained in this instance that match the
	 *         given triple exactly.
	 */
	public Iterator<IStatement> getStatementsForTriple(
			ITriple<XId, XId, XId> matchingTriple) {
		ensureIsComputed(null);
		// Returns the statements stored under a key equal to the given triple.
		return this.tripleId2statements.valueIterator(matchingTriple);
	}

	@Override
    public String getStats() {
		ensureIsComputed(null);
	    // Reports only the number of distinct triples; the tripleIndex part is fixed text.
	    return "tripleIndex=..."+" tripleId2statements="+this.tripleId2statements.keySet().size();
    }
	
	public boolean isEmpty() {
		ensureIsComputed(null);
		return this.tripleId2statements.isEmpty();
	}
	
	@Override
	public void onStatementAdd(IStatement stmt) throws Exception {
    	CTriple triple = stmt.getTriple();
    	// The statement's triple at add time is the key. onStatementRemove reads the triple again,
    	// so the triple must be unchanged between add and remove or the removal looks under a
    	// different key.
    	this.tripleId2statements.index(triple, stmt);
    }
	
	@Override
	public void onStatementChange(IStatement stmt) throws Exception {
	    // ignore
    }
	
	@Override
	public void onStatementRemove(IStatement stmt) throws Exception {
    	CTriple triple = stmt.getTriple();
    	this.tripleId2statements.deIndex(triple, stmt);
    }

	@Override
	public int size() {
		ensureIsComputed(null);
		// Uses the index's own size, whereas getStats counts only the key set.
		return this.tripleId2statements.size();
	}

}
