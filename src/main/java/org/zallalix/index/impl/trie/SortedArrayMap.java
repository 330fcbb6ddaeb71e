/*
 * Keeps entries in two parallel arrays ordered by key, so get and put both begin with the binary
 * search in find, and put shifts later entries one slot right to insert. Only the first size slots
 * of each array hold entries, and capacity doubles when the arrays are full. The entry set reads
 * the live arrays through an index-based iterator that produces immutable entries.
 */
package org.zallalix.index.impl.trie;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A compact map in two arrays sorted by key: binary-search lookup, iteration in key order. Suits
 * few entries.
 */
public class SortedArrayMap<K extends Comparable<? super K>, V> extends AbstractMap<K, V> implements
		Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * keys[i] and values[i] belong to the same entry; slots from size onward are unused.
	 */
	private Object[] keys;
	private Object[] values;
	private int size = 0;
	
	public SortedArrayMap(int initialCapacity) {
		this.keys = new Object[initialCapacity];
		this.values = new Object[initialCapacity];
	}
	
	@SuppressWarnings("unchecked")
	private int find(Object key) {
		int lo = 0, hi = this.size - 1;
		while(lo <= hi) {
			// The unsigned shift keeps the midpoint correct even if lo + hi overflows int.
			int mid = (lo + hi) >>> 1;
			int c = ((K)this.keys[mid]).compareTo((K)key);
			if(c < 0)
				lo = mid + 1;
			else if(c > 0)
				hi = mid - 1;
			else
				return mid;
		}
		return -(lo + 1);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public V get(Object key) {
		int i = find(key);
		return i < 0 ? null : (V)this.values[i];
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public V put(K key, V value) {
		int i = find(key);
		if(i >= 0) {
			V old = (V)this.values[i];
			this.values[i] = value;
			return old;
		}
		// Decodes the insertion point from find, e.g. -2 becomes 1.
		i = -(i + 1);
		if(this.size == this.keys.length) {
			// The max with 1 lets a map built with capacity 0 grow to 1, since doubling 0 would
			// stay 0.
			int capacity = Math.max(1, this.size * 2);
			this.keys = Arrays.copyOf(this.keys, capacity);
			this.values = Arrays.copyOf(this.values, capacity);
		}
		// Shifts entries from i to the end one slot right, after growing so there is room; when i
		// == size the copy length is 0 and nothing moves.
		System.arraycopy(this.keys, i, this.keys, i + 1, this.size - i);
		System.arraycopy(this.values, i, this.values, i + 1, this.size - i);
		this.keys[i] = key;
		this.values[i] = value;
		this.size++;
		return null;
	}
	
	@Override
	public int size() {
		return this.size;
	}
	
	@Override
	public Set<Entry<K, V>> entrySet() {
		return new AbstractSet<Entry<K, V>>() {
			
			@Override
			public Iterator<Entry<K, V>> iterator() {
				return new Iterator<Entry<K, V>>() {
					
					private int i = 0;
					
					@Override
					public boolean hasNext() {
						return this.i < SortedArrayMap.this.size;
					}
					
					@SuppressWarnings("unchecked")
					@Override
					public Entry<K, V> next() {
						if(!hasNext())
							throw new NoSuchElementException();
						this.i++;
						return new SimpleImmutableEntry<K, V>((K)SortedArrayMap.this.keys[this.i - 1],
								(V)SortedArrayMap.this.values[this.i - 1]);
					}
				};
			}
			
			@Override
			public int size() {
				return SortedArrayMap.this.size;
			}
		};
	}
	
}
