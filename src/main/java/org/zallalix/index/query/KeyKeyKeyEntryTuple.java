/*
 * Plain holder of three keys and an entry; it overrides no equals or hashCode, so two instances
 * are equal only when they are the same object. toString prints (s, p, o -> entry).
 */
package org.zallalix.index.query;

/**
 * Three keys (s,p,o) and the entry stored under them.
 */
public class KeyKeyKeyEntryTuple<K1, K2, K3, E> {
	
	private final K1 key1;
	private final K2 key2;
	private final K3 key3;
	private final E entry;
	
	public KeyKeyKeyEntryTuple(K1 key1, K2 key2, K3 key3, E entry) {
		this.key1 = key1;
		this.key2 = key2;
		this.key3 = key3;
		this.entry = entry;
	}
	
	public K1 s() {
		return this.key1;
	}
	
	public K2 p() {
		return this.key2;
	}
	
	public K3 o() {
		return this.key3;
	}
	
	public E getEntry() {
		return this.entry;
	}
	
	@Override
	public String toString() {
		return "(" + this.key1 + ", " + this.key2 + ", " + this.key3 + " -> " + this.entry + ")";
	}
	
}
