package org.zallalix.index.iterator;

/**
 * Decides which elements pass.
 */
public interface IFilter<E> {
	
	boolean matches(E entry);
	
}
