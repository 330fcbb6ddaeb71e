package org.zallalix.index.iterator;

import java.util.Iterator;

/**
 * Makes any iterator closable; close() closes the base if it is closable.
 */
public class ClosableIteratorAdapter<E> implements ClosableIterator<E> {
	
	private final Iterator<? extends E> base;
	
	public ClosableIteratorAdapter(Iterator<? extends E> base) {
		this.base = base;
	}
	
	@Override
	public boolean hasNext() {
		return this.base.hasNext();
	}
	
	@Override
	public E next() {
		return this.base.next();
	}
	
	@Override
	public void remove() {
		this.base.remove();
	}
	
	@Override
	public void close() {
		Iterators.close(this.base);
	}
	
}
