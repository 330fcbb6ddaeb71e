package de.dalsano.triplerules;

import java.util.Collection;

import org.zallalix.index.ITripleSource;
import org.zallalix.index.query.ITriple;

/**
 * A forward-chaining engine over triples: every triple that enters the store goes through all
 * rules, and what they derive goes through them again.
 */
public interface IRuleEngine<S, P, O> {

	void addRule(IRule<S, P, O> rule);

	/**
	 * One inference rule. Given a triple (s,p,o) that is in the source, it adds to out every triple
	 * that follows from it together with other triples of the source, whatever premise the given
	 * triple fills. It must not change the source.
	 */
	interface IRule<S, P, O> {
		void infer(ITripleSource<S, P, O> source, S s, P p, O o, Collection<ITriple<S, P, O>> out);
	}
}
