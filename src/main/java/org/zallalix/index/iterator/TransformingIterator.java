/*
 * Delegates hasNext, remove and close to the base and applies the transformer only inside next, so
 * each element is mapped once, when it is taken, and results are not cached.
 */
package org.zallalix.index.iterator;

import java.util.Iterator;

/**
 * Lazily maps each element of a base iterator.
 */
public class TransformingIterator<I, O> implements ClosableIterator<O> {
	
	private final Iterator<? extends I> base;
	private final ITransformer<I, O> transformer;
	
	public TransformingIterator(Iterator<? extends I> base, ITransformer<I, O> transformer) {
		this.base = base;
		this.transformer = transformer;
	}
	
	@Override
	public boolean hasNext() {
		return this.base.hasNext();
	}
	
	@Override
	public O next() {
		return this.transformer.transform(this.base.next());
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
