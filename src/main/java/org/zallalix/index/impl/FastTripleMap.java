/*
 * Maps three keys to one value in a three-level NestedMap. Both query methods flatten the same
 * tuple arrays, where positions 0 to 2 hold the keys and position 3 the value.
 */
package org.zallalix.index.impl;

import java.io.Serializable;
import java.util.Iterator;

import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.KeyKeyEntryTuple;
import org.zallalix.index.query.KeyKeyKeyEntryTuple;

/**
 * (key1, key2, key3) to single value. In queries null matches any key. Iterators tolerate later
 * changes.
 */
public class FastTripleMap<K1, K2, K3, E> implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private final NestedMap<E> map = new NestedMap<E>(3);
	
	/**
	 * Overwrites an existing value.
	 */
	public void index(K1 k1, K2 k2, K3 k3, final E entry) {
		// The function ignores the old value, so indexing the same keys again replaces it.
		this.map.update(old -> entry, k1, k2, k3);
	}
	
	public void deIndex(K1 k1, K2 k2, K3 k3) {
		this.map.update(old -> null, k1, k2, k3);
	}
	
	/**
	 * @return the value or null
	 */
	public E lookup(K1 k1, K2 k2, K3 k3) {
		return this.map.get(k1, k2, k3);
	}
	
	@SuppressWarnings("unchecked")
	public Iterator<KeyKeyKeyEntryTuple<K1, K2, K3, E>> tupleIterator(K1 k1, K2 k2, K3 k3) {
		return Iterators.transform(this.map.tuples(k1, k2, k3),
				(Object[] t) -> new KeyKeyKeyEntryTuple<K1, K2, K3, E>((K1)t[0], (K2)t[1], (K3)t[2], (E)t[3]));
	}
	
	@SuppressWarnings("unchecked")
	public Iterator<KeyKeyEntryTuple<K1, K2, K3>> keyKeyKeyIterator(K1 k1, K2 k2, K3 k3) {
		// Drops the value at t[3] and reuses the two-key-plus-entry tuple type to carry the three
		// keys.
		return Iterators.transform(this.map.tuples(k1, k2, k3),
				(Object[] t) -> new KeyKeyEntryTuple<K1, K2, K3>((K1)t[0], (K2)t[1], (K3)t[2]));
	}
	
	@Override
	public String toString() {
		return this.map.toString();
	}
	
}
