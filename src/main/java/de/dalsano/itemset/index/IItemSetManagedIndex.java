package de.dalsano.itemset.index;

import org.zallalix.base.XId;

/**
 * An index kept up to date by an {@link IndexManager}. It is filled through the callbacks of the
 * sub-interfaces it implements; reads call {@link #ensureIsComputed(IndexManager.IIndexProgress)}
 * first, so a dirty index is rebuilt on demand.
 */
public interface IItemSetManagedIndex {

	XId getId();

	String getStats();

	int size();

	boolean isEmpty();

	void clear();

	boolean isComputed();

	/**
	 * @param indexProgress may be null
	 * @return true if a recomputation ran
	 */
	boolean ensureIsComputed(IndexManager.IIndexProgress indexProgress);

}
