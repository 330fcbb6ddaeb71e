/*
 * Stores key1, key2 and entry, each readable under two names (s/getKey1, p/getKey2, o/getEntry).
 * The instance equals accepts any ITriple and compares through the static equals, and hashCode
 * goes through the static hashCode, so other ITriple implementations that use the same statics
 * compare and hash alike.
 */
package org.zallalix.index.query;

import java.io.Serializable;

/**
 * Immutable triple. The static hashCode/equals define the equality every {@link ITriple} uses.
 */
public class KeyKeyEntryTuple<K1, K2, E> implements ITriple<K1, K2, E>, Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private final K1 key1;
	private final K2 key2;
	private final E entry;
	
	public KeyKeyEntryTuple(K1 key1, K2 key2, E entry) {
		this.key1 = key1;
		this.key2 = key2;
		this.entry = entry;
	}
	
	public static int hashCode(Object s, Object p, Object o) {
		// Null components hash as 0; e.g. (null, null, o) hashes to o.hashCode(), since
		// (0*31+0)*31 is 0.
		return (Pair.hash(s) * 31 + Pair.hash(p)) * 31 + Pair.hash(o);
	}
	
	/**
	 * Null-safe; arguments come in pairs per component.
	 */
	public static boolean equals(Object s1, Object s2, Object p1, Object p2, Object o1, Object o2) {
		return Pair.eq(s1, s2) && Pair.eq(p1, p2) && Pair.eq(o1, o2);
	}
	
	@Override
	public K1 s() {
		return this.key1;
	}
	
	@Override
	public K2 p() {
		return this.key2;
	}
	
	@Override
	public E o() {
		return this.entry;
	}
	
	@Override
	public K1 getKey1() {
		return this.key1;
	}
	
	@Override
	public K2 getKey2() {
		return this.key2;
	}
	
	@Override
	public E getEntry() {
		return this.entry;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof ITriple))
			return false;
		ITriple<?, ?, ?> t = (ITriple<?, ?, ?>)obj;
		// Reads the other side through s(), p() and o(), so any ITriple implementation can be
		// compared.
		return equals(this.key1, t.s(), this.key2, t.p(), this.entry, t.o());
	}
	
	@Override
	public int hashCode() {
		return hashCode(this.key1, this.key2, this.entry);
	}
	
	@Override
	public String toString() {
		return "(" + this.key1 + ", " + this.key2 + ", " + this.entry + ")";
	}
	
}
