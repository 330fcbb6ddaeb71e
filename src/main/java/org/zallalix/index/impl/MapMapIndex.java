/*
 * Keeps one value per (key1, key2) pair in a two-level NestedMap, writing through its atomic
 * update and reading by direct lookup or by tuple arrays of the form [key1, key2, value].
 */
package org.zallalix.index.impl;

import java.io.Serializable;
import java.util.Iterator;

import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.Constraint;
import org.zallalix.index.query.KeyKeyEntryTuple;

/**
 * (key1, key2) to single value.
 */
public class MapMapIndex<K1, K2, E> implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private final NestedMap<E> map = new NestedMap<E>(2);
	
	/**
	 * @return the value or null
	 */
	public E lookup(K1 k1, K2 k2) {
		return this.map.get(k1, k2);
	}
	
	/**
	 * Overwrites an existing value.
	 */
	public void index(K1 k1, K2 k2, final E entry) {
		// Because update treats a null result as absent, indexing null removes the pair just as
		// deIndex does, and NestedMap drops an emptied inner level.
		this.map.update(old -> entry, k1, k2);
	}
	
	public void deIndex(K1 k1, K2 k2) {
		this.map.update(old -> null, k1, k2);
	}
	
	@SuppressWarnings("unchecked")
	public Iterator<E> entryIterator() {
		return Iterators.transform(this.map.tuples(null, null), (Object[] t) -> (E)t[2]);
	}
	
	@SuppressWarnings("unchecked")
	public Iterator<KeyKeyEntryTuple<K1, K2, E>> tupleIterator(final Constraint<K1> c1,
			final Constraint<K2> c2) {
		// Exact constraints narrow their level to one key before the scan; the filter then still
		// checks both constraints on every tuple.
		return Iterators.transform(
				Iterators.filter(this.map.tuples(NestedMap.key(c1), NestedMap.key(c2)),
						(Object[] t) -> c1.matches((K1)t[0]) && c2.matches((K2)t[1])),
				(Object[] t) -> new KeyKeyEntryTuple<K1, K2, E>((K1)t[0], (K2)t[1], (E)t[2]));
	}
	
	public void clear() {
		this.map.clear();
	}
	
	public boolean isEmpty() {
		return this.map.isEmpty();
	}
	
	@Override
	public String toString() {
		return this.map.toString();
	}
	
}
