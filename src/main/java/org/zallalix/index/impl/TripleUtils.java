/*
 * Static helpers that query an ITripleSource and reshape its results: the three transformers pick
 * subject, predicate or object from a triple, the getMatchingAndProject methods map a source's
 * matches through them, and getTriples turns constraints into a source query plus a filter.
 */
package org.zallalix.index.impl;

import java.util.Iterator;

import org.zallalix.index.ITripleSource;
import org.zallalix.index.iterator.ITransformer;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.Constraint;
import org.zallalix.index.query.ITriple;

/**
 * Helpers on triples and triple sources.
 */
public final class TripleUtils {
	
	private TripleUtils() {
	}
	
	public static <S, P, O> ITransformer<ITriple<S, P, O>, S> transformer_s() {
		return t -> t.s();
	}
	
	public static <S, P, O> ITransformer<ITriple<S, P, O>, P> transformer_p() {
		return t -> t.p();
	}
	
	public static <S, P, O> ITransformer<ITriple<S, P, O>, O> transformer_o() {
		return t -> t.o();
	}
	
	/**
	 * @return the subjects of the matching triples, duplicates possible
	 */
	public static <S, P, O> Iterator<S> getMatchingAndProject_S(ITripleSource<S, P, O> source, S s,
			P p, O o) {
		// s, p and o go to the source unchanged; the projection adds no filtering and no
		// deduplication of its own.
		return Iterators.transform(source.getTriples(s, p, o), TripleUtils.<S, P, O> transformer_s());
	}
	
	public static <S, P, O> Iterator<P> getMatchingAndProject_P(ITripleSource<S, P, O> source, S s,
			P p, O o) {
		return Iterators.transform(source.getTriples(s, p, o), TripleUtils.<S, P, O> transformer_p());
	}
	
	public static <S, P, O> Iterator<O> getMatchingAndProject_O(ITripleSource<S, P, O> source, S s,
			P p, O o) {
		return Iterators.transform(source.getTriples(s, p, o), TripleUtils.<S, P, O> transformer_o());
	}
	
	/**
	 * Queries by the values of the exact constraints (others: any), then keeps the triples all
	 * three constraints match.
	 */
	public static <S, P, O> Iterator<ITriple<S, P, O>> getTriples(ITripleSource<S, P, O> source,
			final Constraint<S> c1, final Constraint<P> c2, final Constraint<O> c3) {
		// For example, an exact subject constraint and two non-exact ones query
		// getTriples(subject, null, null); the filter then rechecks all three, so the non-exact
		// constraints are enforced only here.
		return Iterators.filter(source.getTriples(NestedMap.key(c1), NestedMap.key(c2), NestedMap.key(c3)),
				t -> c1.matches(t.s()) && c2.matches(t.p()) && c3.matches(t.o()));
	}
	
}
