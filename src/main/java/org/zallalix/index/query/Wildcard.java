/*
 * Stateless constraint that matches every element, is never exact and always reports star.
 */
package org.zallalix.index.query;

import java.io.Serializable;

/**
 * Matches everything; getExpected() is null.
 */
public class Wildcard<T> implements Constraint<T>, Serializable {
	
	private static final long serialVersionUID = 1L;
	
	@Override
	public T getExpected() {
		return null;
	}
	
	@Override
	public boolean matches(T element) {
		return true;
	}
	
	@Override
	public boolean isExact() {
		return false;
	}
	
	@Override
	public boolean isStar() {
		return true;
	}
	
	@Override
	public String toString() {
		return "*";
	}
	
}
