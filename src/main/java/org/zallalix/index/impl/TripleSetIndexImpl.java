package org.zallalix.index.impl;

import java.io.Serializable;
import java.util.Iterator;

import org.zallalix.index.IEntrySet;
import org.zallalix.index.iterator.Iterators;

/**
 * (key1, key2, key3) to a set of entries. In lookups null matches any key.
 */
public class TripleSetIndexImpl<K1, K2, K3, E> implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private final SmallEntrySetFactory<E> entrySetFactory = new SmallEntrySetFactory<E>();
	private final NestedMap<IEntrySet<E>> map = new NestedMap<IEntrySet<E>>(3);
	
	/**
	 * @return true if the index changed
	 */
	public boolean index(K1 k1, K2 k2, K3 k3, E entry) {
		return NestedMap.indexEntry(this.map, this.entrySetFactory, entry, k1, k2, k3);
	}
	
	/**
	 * @return true if the index changed
	 */
	public boolean deIndex(K1 k1, K2 k2, K3 k3, E entry) {
		return NestedMap.deIndexEntry(this.map, entry, k1, k2, k3);
	}
	
	/**
	 * @return the entries under all matching key triples
	 */
	@SuppressWarnings("unchecked")
	public Iterator<E> lookup(K1 k1, K2 k2, K3 k3) {
		return Iterators.cascade(this.map.tuples(k1, k2, k3),
				(Object[] t) -> ((IEntrySet<E>)t[3]).iterator());
	}
	
	@Override
	public String toString() {
		return this.map.toString();
	}
	
}
