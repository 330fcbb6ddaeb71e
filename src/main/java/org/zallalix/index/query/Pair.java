/*
 * Stores two nullable components; equals accepts any IPair and compares both sides with the
 * null-safe eq, and hashCode combines hash of each. eq and hash are package-level helpers also
 * used by EqualsConstraint and KeyKeyEntryTuple.
 */
package org.zallalix.index.query;

import java.io.Serializable;

import org.zallalix.index.IPair;

/**
 * Immutable pair; components may be null. Equal by both components. GWT-safe.
 */
public class Pair<A, B> implements IPair<A, B>, Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private final A first;
	private final B second;
	
	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}
	
	@Override
	public A getFirst() {
		return this.first;
	}
	
	@Override
	public B getSecond() {
		return this.second;
	}
	
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof IPair))
			return false;
		IPair<?, ?> p = (IPair<?, ?>)o;
		return eq(this.first, p.getFirst()) && eq(this.second, p.getSecond());
	}
	
	static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
	
	static int hash(Object a) {
		return a == null ? 0 : a.hashCode();
	}
	
	@Override
	public int hashCode() {
		// e.g. (null, x) hashes to x.hashCode() while (x, null) hashes to x.hashCode()*31, so
		// swapped pairs usually differ.
		return hash(this.first) * 31 + hash(this.second);
	}
	
	@Override
	public String toString() {
		return "(" + this.first + ", " + this.second + ")";
	}
	
}
