package de.dalsano.itemset.index;

/**
 * An index that recomputes itself from its own sources, rather than being refilled from the item
 * set by its {@link IndexState}.
 */
public interface IRecomputableState {

	boolean isComputed();

	/**
	 * @param indexProgress may be null
	 * @return true if a recomputation ran
	 */
	boolean ensureIsComputed(IndexManager.IIndexProgress indexProgress);

}
