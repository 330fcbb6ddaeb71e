/*
 * Maps each key to a mutable entry set made by the given factory, creating the set on first index
 * and dropping the key once deIndex leaves its set empty. Queries reuse MapIndex.matching to pick
 * keys by constraint and then flatten each chosen set with Iterators.cascade, so an exact key
 * constraint costs one lookup and any other scans every key. lookup, keySet and getEntries hand
 * out the stored set and the map's live views, so changes through them act on the index itself.
 */
package org.zallalix.index.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.zallalix.index.Factory;
import org.zallalix.index.IEntrySet;
import org.zallalix.index.IMapSetIndex;
import org.zallalix.index.iterator.ClosableIterator;
import org.zallalix.index.iterator.ClosableIteratorAdapter;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.Constraint;
import org.zallalix.index.query.KeyEntryTuple;

/**
 * Key to a set of entries. Keys whose set becomes empty through deIndex are dropped.
 */
public class MapSetIndex<K, E> implements IMapSetIndex<K, E>, Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private final Factory<IEntrySet<E>> entrySetFactory;
	private final Map<K, IEntrySet<E>> map;
	
	public MapSetIndex(Factory<IEntrySet<E>> entrySetFactory) {
		this(entrySetFactory, false);
	}
	
	protected MapSetIndex(Factory<IEntrySet<E>> entrySetFactory, boolean concurrent) {
		this.entrySetFactory = entrySetFactory;
		// With the concurrent map, putIfAbsent in index is atomic, so two threads adding the first
		// entry for one key end up sharing a single set.
		this.map = concurrent ? new ConcurrentHashMap<K, IEntrySet<E>>()
				: new HashMap<K, IEntrySet<E>>();
	}
	
	public static <K, E> MapSetIndex<K, E> createWithFastEntrySets() {
		return new MapSetIndex<K, E>(new FastEntrySetFactory<E>());
	}
	
	public static <K, E> MapSetIndex<K, E> createWithSmallEntrySets() {
		return new MapSetIndex<K, E>(new SmallEntrySetFactory<E>());
	}
	
	@Override
	public boolean index(K key, E entry) {
		IEntrySet<E> set = this.map.get(key);
		if(set == null) {
			set = this.entrySetFactory.createInstance();
			// If another writer stored a set first, the freshly made one is discarded and the
			// entry goes into the stored set.
			IEntrySet<E> old = this.map.putIfAbsent(key, set);
			if(old != null)
				set = old;
		}
		return set.index(entry);
	}
	
	@Override
	public boolean deIndex(K key, E entry) {
		IEntrySet<E> set = this.map.get(key);
		// Returns false both for an unknown key and for an entry that was not in its set.
		if(set == null || !set.deIndex(entry))
			return false;
		if(set.isEmpty())
			this.map.remove(key, set);
		return true;
	}
	
	@Override
	public boolean deIndex(K key) {
		return this.map.remove(key) != null;
	}
	
	@Override
	public IEntrySet<E> lookup(K key) {
		return this.map.get(key);
	}
	
	@Override
	public boolean contains(K key, E entry) {
		IEntrySet<E> set = this.map.get(key);
		return set != null && set.contains(entry);
	}
	
	@Override
	public boolean contains(Constraint<K> keyConstraint, Constraint<E> entryConstraint) {
		ClosableIterator<KeyEntryTuple<K, E>> it = tupleIterator(keyConstraint, entryConstraint);
		boolean result = it.hasNext();
		// Only the first tuple is needed, so the iterator is closed right after the check.
		it.close();
		return result;
	}
	
	@Override
	public boolean containsKey(K key) {
		return this.map.containsKey(key);
	}
	
	@Override
	public ClosableIterator<E> constraintIterator(Constraint<K> keyConstraint) {
		return Iterators.cascade(MapIndex.matching(this.map, keyConstraint),
				(Map.Entry<K, IEntrySet<E>> e) -> e.getValue().iterator());
	}
	
	@Override
	public ClosableIterator<KeyEntryTuple<K, E>> tupleIterator(Constraint<K> keyConstraint,
			final Constraint<E> entryConstraint) {
		// Each matching key's set is filtered by entryConstraint and every survivor paired with
		// its key; a key whose set has no match contributes nothing.
		return Iterators.cascade(MapIndex.matching(this.map, keyConstraint),
				(final Map.Entry<K, IEntrySet<E>> e) -> Iterators.transform(
						Iterators.filter(e.getValue().iterator(), x -> entryConstraint.matches(x)),
						(E x) -> new KeyEntryTuple<K, E>(e.getKey(), x)));
	}
	
	@Override
	public ClosableIterator<K> keyIterator() {
		return new ClosableIteratorAdapter<K>(this.map.keySet().iterator());
	}
	
	/**
	 * @return all entries of all keys
	 */
	public Iterator<E> values() {
		return Iterators.cascade(this.map.values().iterator(), (IEntrySet<E> s) -> s.iterator());
	}
	
	/**
	 * @return the entries of key, none if absent
	 */
	public Iterator<E> valueIterator(K key) {
		IEntrySet<E> set = this.map.get(key);
		return set == null ? Iterators.<E> none() : set.iterator();
	}
	
	/**
	 * @return the live key set
	 */
	public Set<K> keySet() {
		return this.map.keySet();
	}
	
	/**
	 * @return the live entries; removing one removes its key
	 */
	public Set<Map.Entry<K, IEntrySet<E>>> getEntries() {
		return this.map.entrySet();
	}
	
	/**
	 * @return number of keys
	 */
	public int size() {
		return this.map.size();
	}
	
	@Override
	public boolean isEmpty() {
		return this.map.isEmpty();
	}
	
	@Override
	public void clear() {
		this.map.clear();
	}
	
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		// One line of the form key -> set per key, in the map's iteration order; an empty index
		// gives an empty string.
		for(Map.Entry<K, IEntrySet<E>> e : this.map.entrySet())
			b.append(e.getKey()).append(" -> ").append(e.getValue()).append('\n');
		return b.toString();
	}
	
}
