package org.zallalix.index;

/**
 * Two values, read as first and second.
 */
public interface IPair<A, B> {
	
	A getFirst();
	
	B getSecond();
	
}
