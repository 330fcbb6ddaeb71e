package org.zallalix.index;

import java.util.Set;

import org.zallalix.index.iterator.ClosableIterator;
import org.zallalix.index.query.Constraint;
import org.zallalix.index.query.KeyEntryTuple;

/**
 * Key to a set of entries.
 */
public interface IMapSetIndex<K, E> extends IIndex {
	
	/**
	 * The (key, entry) tuples one index has and another has not.
	 */
	interface IMapSetDiff<K, E> {
		
		Set<KeyEntryTuple<K, E>> getAdded();
		
		Set<KeyEntryTuple<K, E>> getRemoved();
		
	}
	
	/**
	 * @return the entries of all keys matching the constraint
	 */
	ClosableIterator<E> constraintIterator(Constraint<K> keyConstraint);
	
	boolean contains(K key, E entry);
	
	boolean contains(Constraint<K> keyConstraint, Constraint<E> entryConstraint);
	
	boolean containsKey(K key);
	
	/**
	 * @return true if the index changed
	 */
	boolean deIndex(K key);
	
	/**
	 * @return true if the index changed
	 */
	boolean deIndex(K key, E entry);
	
	/**
	 * @return true if the index changed
	 */
	boolean index(K key, E entry);
	
	ClosableIterator<K> keyIterator();
	
	/**
	 * @return the live entry set or null
	 */
	IEntrySet<E> lookup(K key);
	
	ClosableIterator<KeyEntryTuple<K, E>> tupleIterator(Constraint<K> keyConstraint,
			Constraint<E> entryConstraint);
	
}
