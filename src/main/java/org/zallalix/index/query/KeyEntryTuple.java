package org.zallalix.index.query;

/**
 * A key with one of its entries; first = key, second = entry.
 */
public class KeyEntryTuple<K, E> extends Pair<K, E> {
	
	private static final long serialVersionUID = 1L;
	
	public KeyEntryTuple(K key, E entry) {
		super(key, entry);
	}
	
	public K getKey() {
		return getFirst();
	}
	
	public E getEntry() {
		return getSecond();
	}
	
}
