package org.zallalix.index.query;

import java.util.Iterator;

import org.zallalix.index.iterator.Iterators;

/**
 * Lazily maps triples to one of their components.
 */
public final class TripleProjection {
	
	private TripleProjection() {
	}
	
	public static <S, P, O> Iterator<O> o(Iterator<? extends ITriple<S, P, O>> triples) {
		return Iterators.transform(triples, (ITriple<S, P, O> t) -> t.o());
	}
	
}
