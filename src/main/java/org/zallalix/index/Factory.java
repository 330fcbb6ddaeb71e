package org.zallalix.index;

/**
 * Creates fresh instances, e.g. empty entry sets for an index.
 */
public interface Factory<T> {
	
	T createInstance();
	
}
