package org.zallalix.index.impl;

import java.io.Serializable;
import java.util.Iterator;

import org.zallalix.index.Factory;
import org.zallalix.index.IEntrySet;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.Constraint;
import org.zallalix.index.query.KeyEntryTuple;

/**
 * (key1, key2) to a set of entries. Pairs whose set becomes empty are dropped.
 */
public class MapMapSetIndex<K1, K2, E> implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private final Factory<IEntrySet<E>> entrySetFactory;
	private final NestedMap<IEntrySet<E>> map = new NestedMap<IEntrySet<E>>(2);
	
	public MapMapSetIndex(Factory<IEntrySet<E>> entrySetFactory) {
		this.entrySetFactory = entrySetFactory;
	}
	
	public static <K1, K2, E> MapMapSetIndex<K1, K2, E> createWithSmallSets() {
		return new MapMapSetIndex<K1, K2, E>(new SmallEntrySetFactory<E>());
	}
	
	public static <K1, K2, E> MapMapSetIndex<K1, K2, E> createWithFastSets() {
		return new MapMapSetIndex<K1, K2, E>(new FastEntrySetFactory<E>());
	}
	
	/**
	 * @return true if the index changed
	 */
	public boolean index(K1 k1, K2 k2, E entry) {
		return NestedMap.indexEntry(this.map, this.entrySetFactory, entry, k1, k2);
	}
	
	/**
	 * @return true if the index changed
	 */
	public boolean deIndex(K1 k1, K2 k2, E entry) {
		return NestedMap.deIndexEntry(this.map, entry, k1, k2);
	}
	
	/**
	 * Removes all entries under (k1, k2).
	 */
	public void deIndex(K1 k1, K2 k2) {
		this.map.update(old -> null, k1, k2);
	}
	
	/**
	 * @return the live entry set or null
	 */
	public IEntrySet<E> lookup(K1 k1, K2 k2) {
		return this.map.get(k1, k2);
	}
	
	/**
	 * @return the (key1, key2) pairs matching the constraints
	 */
	@SuppressWarnings("unchecked")
	public Iterator<KeyEntryTuple<K1, K2>> keyKeyIterator(final Constraint<K1> c1,
			final Constraint<K2> c2) {
		return Iterators.transform(
				Iterators.filter(this.map.tuples(NestedMap.key(c1), NestedMap.key(c2)),
						(Object[] t) -> c1.matches((K1)t[0]) && c2.matches((K2)t[1])),
				(Object[] t) -> new KeyEntryTuple<K1, K2>((K1)t[0], (K2)t[1]));
	}
	
	@Override
	public String toString() {
		return this.map.toString();
	}
	
}
