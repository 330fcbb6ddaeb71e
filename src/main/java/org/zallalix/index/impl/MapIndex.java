/*
 * Stores one value per key in a single hash map chosen at construction and answers key-constrained
 * queries through matching, which MapSetIndex also calls on its own map. Writes overwrite or
 * remove the one mapping, and the iterators expose the map's own value and key views.
 */
package org.zallalix.index.impl;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.zallalix.index.IMapIndex;
import org.zallalix.index.iterator.ClosableIterator;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.Constraint;
import org.zallalix.index.query.KeyEntryTuple;

/**
 * Key to single value, backed by a hash map (concurrent if asked for).
 */
public class MapIndex<K, E> implements IMapIndex<K, E>, Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private final Map<K, E> map;
	
	public MapIndex() {
		this(false);
	}
	
	public MapIndex(boolean concurrent) {
		// ConcurrentHashMap rejects null keys and values with NullPointerException while HashMap
		// accepts them, so what callers may store depends on this flag.
		this.map = concurrent ? new ConcurrentHashMap<K, E>() : new HashMap<K, E>();
	}
	
	/**
	 * @return the entries of map whose key matches; an exact constraint is a single lookup
	 */
	static <K, V> ClosableIterator<Map.Entry<K, V>> matching(Map<K, V> map, final Constraint<K> c) {
		// NestedMap.key yields the expected key only for an exact constraint; a null result,
		// including an exact constraint expecting null, falls through to the full scan below.
		K k = NestedMap.key(c);
		if(k != null) {
			V v = map.get(k);
			// A missing key and a key mapped to null both give an empty result.
			return v == null ? Iterators.<Map.Entry<K, V>> none()
					: Iterators.forOne(new AbstractMap.SimpleImmutableEntry<K, V>(k, v));
		}
		return Iterators.filter(map.entrySet().iterator(), e -> c.matches(e.getKey()));
	}
	
	@Override
	public E lookup(K key) {
		return this.map.get(key);
	}
	
	@Override
	public void index(K key, E entry) {
		this.map.put(key, entry);
	}
	
	@Override
	public void deIndex(K key) {
		this.map.remove(key);
	}
	
	@Override
	public Iterator<E> iterator() {
		return this.map.values().iterator();
	}
	
	@Override
	public Iterator<K> keyIterator() {
		return this.map.keySet().iterator();
	}
	
	@Override
	public Iterator<KeyEntryTuple<K, E>> tupleIterator(Constraint<K> keyConstraint) {
		return Iterators.transform(matching(this.map, keyConstraint),
				(Map.Entry<K, E> e) -> new KeyEntryTuple<K, E>(e.getKey(), e.getValue()));
	}
	
	@Override
	public void clear() {
		this.map.clear();
	}
	
	@Override
	public boolean isEmpty() {
		return this.map.isEmpty();
	}
	
	@Override
	public String toString() {
		return this.map.toString();
	}
	
}
