package org.zallalix.index;

/**
 * Base of all indexes.
 */
public interface IIndex {
	
	void clear();
	
	boolean isEmpty();
	
}
