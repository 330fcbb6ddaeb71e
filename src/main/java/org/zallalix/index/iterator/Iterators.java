/*
 * Builds lazy, closable iterator chains: filter, limit and distinct wrap one base, transform maps
 * it, and concat and cascade flatten a sequence of iterators. Closing a result reaches its base
 * through close, which passes over iterators that are not closable. count, addAll and the
 * toList/toArrayList/toSet helpers drain the iterator and then close it.
 */
package org.zallalix.index.iterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Lazy iterator algebra. Results are closable; closing them closes closable bases.
 */
public final class Iterators {
	
	private Iterators() {
	}
	
	/**
	 * A null argument fails instanceof, so cascade can call this before any inner iterator exists.
	 */
	static void close(Iterator<?> it) {
		if(it instanceof ClosableIterator)
			((ClosableIterator<?>)it).close();
	}
	
	public static <T> ClosableIterator<T> none() {
		return new ClosableIteratorAdapter<T>(Collections.<T> emptyIterator());
	}
	
	/**
	 * @return an iterator over the single element, or over nothing if it is null
	 */
	public static <T> ClosableIterator<T> forOne(T element) {
		if(element == null)
			return none();
		return new ClosableIteratorAdapter<T>(Collections.singleton(element).iterator());
	}
	
	@SuppressWarnings("unchecked")
	public static <T> ClosableIterator<T> concat(Iterator<? extends T> a, Iterator<? extends T> b) {
		// concat is cascade over a two-element list with an identity transformer, so b is only
		// read after a is exhausted.
		return cascade(Arrays.asList(a, b).iterator(),
				new ITransformer<Iterator<? extends T>, Iterator<? extends T>>() {
					
					@Override
					public Iterator<? extends T> transform(Iterator<? extends T> in) {
						return in;
					}
				});
	}
	
	/**
	 * Lazy flat-map: each base element is transformed into an iterator whose elements are returned
	 * in turn.
	 */
	public static <I, O> ClosableIterator<O> cascade(final Iterator<? extends I> base,
			final ITransformer<I, ? extends Iterator<? extends O>> transformer) {
		return new ClosableIterator<O>() {
			
			private Iterator<? extends O> current;
			
			@Override
			public boolean hasNext() {
				// Advances while the current inner iterator is missing or exhausted, closing the
				// one left behind; empty inner iterators are skipped, e.g. bases [x], [], [y]
				// yield x then y.
				while((this.current == null || !this.current.hasNext()) && base.hasNext()) {
					Iterators.close(this.current);
					this.current = transformer.transform(base.next());
				}
				// current stays null when base had no elements at all.
				return this.current != null && this.current.hasNext();
			}
			
			@Override
			public O next() {
				if(!hasNext())
					throw new NoSuchElementException();
				return this.current.next();
			}
			
			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
			
			@Override
			public void close() {
				// Closes the inner iterator in use, then the base; earlier inner iterators were
				// closed as they were left.
				Iterators.close(this.current);
				Iterators.close(base);
			}
		};
	}
	
	public static <I, O> ClosableIterator<O> transform(Iterator<? extends I> base,
			ITransformer<I, O> transformer) {
		return new TransformingIterator<I, O>(base, transformer);
	}
	
	public static <T> ClosableIterator<T> filter(Iterator<? extends T> base,
			final IFilter<? super T> filter) {
		return new AbstractFilteringIterator<T>(base) {
			
			@Override
			protected boolean matchesFilter(T entry) {
				return filter.matches(entry);
			}
		};
	}
	
	/**
	 * @return at most the first max elements
	 */
	public static <T> ClosableIterator<T> limit(final Iterator<? extends T> base, final int max) {
		return new ClosableIteratorAdapter<T>(base) {
			
			// Counts elements handed out; once it reaches max, hasNext answers false without
			// asking base, so a max of 0 or less yields nothing.
			private int returned = 0;
			
			@Override
			public boolean hasNext() {
				return this.returned < max && super.hasNext();
			}
			
			@Override
			public T next() {
				if(!hasNext())
					throw new NoSuchElementException();
				this.returned++;
				return super.next();
			}
		};
	}
	
	/**
	 * @return the elements of base, each only the first time it occurs
	 */
	public static <T> ClosableIterator<T> distinct(Iterator<? extends T> base) {
		// A new set per call remembers every element returned so far; add returns false on a
		// repeat, which the filter then rejects, so memory grows with the number of distinct
		// elements.
		final Set<T> seen = new HashSet<T>();
		return new AbstractFilteringIterator<T>(base) {
			
			@Override
			protected boolean matchesFilter(T entry) {
				return seen.add(entry);
			}
		};
	}
	
	/**
	 * Consumes the iterator.
	 */
	public static int count(Iterator<?> it) {
		int n = 0;
		while(it.hasNext()) {
			it.next();
			n++;
		}
		close(it);
		return n;
	}
	
	public static <T> List<T> toList(Iterator<? extends T> it) {
		return toArrayList(it);
	}
	
	public static <T> ArrayList<T> toArrayList(Iterator<? extends T> it) {
		ArrayList<T> list = new ArrayList<T>();
		addAll(it, list);
		return list;
	}
	
	public static <T> Set<T> toSet(Iterator<? extends T> it) {
		Set<T> set = new HashSet<T>();
		addAll(it, set);
		return set;
	}
	
	public static <T> void addAll(Iterator<? extends T> it, Collection<? super T> target) {
		while(it.hasNext())
			target.add(it.next());
		close(it);
	}
	
	/**
	 * @return a one-shot Iterable for for-each loops
	 */
	public static <T> Iterable<T> from(final Iterator<T> it) {
		// Returns the same iterator every time, so a second for-each sees only what the first
		// left.
		return new Iterable<T>() {
			
			@Override
			public Iterator<T> iterator() {
				return it;
			}
		};
	}
	
	/**
	 * Unchecked cast of the element type.
	 */
	@SuppressWarnings("unchecked")
	public static <I, O> Iterator<O> typeCast(Iterator<I> it) {
		// Nothing is checked here; a wrong element type fails with ClassCastException where an
		// element is used.
		return (Iterator<O>)it;
	}
	
}
