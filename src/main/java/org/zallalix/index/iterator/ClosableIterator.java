package org.zallalix.index.iterator;

import java.util.Iterator;

/**
 * An iterator that holds resources until closed. Callers close it when done.
 */
public interface ClosableIterator<E> extends Iterator<E> {
	
	void close();
	
}
