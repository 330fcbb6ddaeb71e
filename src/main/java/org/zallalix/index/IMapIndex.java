package org.zallalix.index;

import java.util.Iterator;

import org.zallalix.index.query.Constraint;
import org.zallalix.index.query.KeyEntryTuple;

/**
 * Key to single value. Iterates over the values.
 */
public interface IMapIndex<K, E> extends IIndex, Iterable<E> {
	
	/**
	 * @return the value or null
	 */
	E lookup(K key);
	
	/**
	 * Overwrites an existing value.
	 */
	void index(K key, E entry);
	
	void deIndex(K key);
	
	Iterator<K> keyIterator();
	
	Iterator<KeyEntryTuple<K, E>> tupleIterator(Constraint<K> keyConstraint);
	
}
