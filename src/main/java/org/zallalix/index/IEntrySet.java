package org.zallalix.index;

import java.io.Serializable;
import java.util.Set;

/**
 * The live set of entries stored under one key of an index. Changing it changes the index.
 */
public interface IEntrySet<E> extends Iterable<E>, Serializable {
	
	/**
	 * @return true if the set changed
	 */
	boolean index(E entry);
	
	/**
	 * @return true if the set changed
	 */
	boolean deIndex(E entry);
	
	boolean contains(E entry);
	
	int size();
	
	boolean isEmpty();
	
	void clear();
	
	/**
	 * @return a snapshot that later changes of this entry set do not affect
	 */
	Set<E> toSet();
	
}
