/*
 * Pulls base elements until one passes matchesFilter and buffers it in next, with hasNext as the
 * flag, so repeated hasNext calls consume nothing more; next hands out the buffered element and
 * clears the flag. Closing closes the base.
 */
package org.zallalix.index.iterator;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Yields the elements of a base iterator that pass {@link #matchesFilter(Object)}, looking one
 * element ahead.
 */
public abstract class AbstractFilteringIterator<E> implements ClosableIterator<E> {
	
	private final Iterator<? extends E> base;
	private E next;
	private boolean hasNext;
	
	public AbstractFilteringIterator(Iterator<? extends E> base) {
		this.base = base;
	}
	
	protected abstract boolean matchesFilter(E entry);
	
	@Override
	public boolean hasNext() {
		// Stops as soon as one element is buffered; elements that fail the filter are skipped for
		// good.
		while(!this.hasNext && this.base.hasNext()) {
			E e = this.base.next();
			if(matchesFilter(e)) {
				this.next = e;
				this.hasNext = true;
			}
		}
		return this.hasNext;
	}
	
	@Override
	public E next() {
		if(!hasNext())
			throw new NoSuchElementException();
		this.hasNext = false;
		E e = this.next;
		this.next = null;
		return e;
	}
	
	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void close() {
		Iterators.close(this.base);
	}
	
}
