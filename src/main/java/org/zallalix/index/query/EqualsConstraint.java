/*
 * Exact constraint holding one expected value; matching uses the null-safe Pair.eq, so a null
 * expected value matches only null elements and otherwise expected.equals(element) decides.
 */
package org.zallalix.index.query;

import java.io.Serializable;

/**
 * Matches elements equal to the expected value.
 */
public class EqualsConstraint<T> implements Constraint<T>, Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private final T expected;
	
	public EqualsConstraint(T expected) {
		this.expected = expected;
	}
	
	@Override
	public T getExpected() {
		return this.expected;
	}
	
	@Override
	public boolean matches(T element) {
		return Pair.eq(this.expected, element);
	}
	
	@Override
	public boolean isExact() {
		return true;
	}
	
	@Override
	public boolean isStar() {
		return false;
	}
	
	@Override
	public String toString() {
		return "='" + this.expected + "'";
	}
	
}
