package de.dalsano.cds;

import de.dalsano.triplerules.IRuleEngine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.zallalix.index.ITripleSource;
import org.zallalix.index.iterator.ITransformer;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.ITriple;
import org.zallalix.index.query.KeyKeyEntryTuple;

/**
 * The inference rules of the CDS vocabulary. They read the relation properties from the triples
 * themselves, so stating e.g. (p hasType type_transitiveRelation) makes p transitive:
 * <ul>
 * <li>inverse: (p hasInverse q) or (q hasInverse p), (s p o) gives (o q s)
 * <li>symmetric: (p hasType type_symmetricRelation), (s p o) gives (o p s)
 * <li>transitive: (p hasType type_transitiveRelation), (a p b), (b p c) gives (a p c)
 * <li>sub-type: (q hasSuperType p) or (p hasSubType q); then (s q o) gives (s p o) for a
 * sub-relation q, and (x hasType q) gives (x hasType p) for a sub-type q
 * </ul>
 *
 * @param <T> id type
 */
public class CdsRules<T> {

	private final CdsIdT<T> cds;

	public CdsRules(ITransformer<String, T> idMapper) {
		this.cds = new CdsIdT<T>(idMapper);
	}

	public void addAxiomaticRulesForCDS(IRuleEngine<T, T, T> ruleEngine) {
		addAxiomaticRulesForCDS_exceptTransitives(ruleEngine);
		ruleEngine.addRule(this::transitive);
	}

	/** For engines whose store computes transitive closures itself. */
	public void addAxiomaticRulesForCDS_exceptTransitives(IRuleEngine<T, T, T> ruleEngine) {
		ruleEngine.addRule(this::inverse);
		ruleEngine.addRule(this::symmetric);
		ruleEngine.addRule(this::subType);
	}

	private void inverse(ITripleSource<T, T, T> src, T s, T p, T o, Collection<ITriple<T, T, T>> out) {
		for (T q : related(src, p, this.cds.hasInverse, this.cds.hasInverse)) {
			out.add(triple(o, q, s));
		}
		if (p.equals(this.cds.hasInverse)) {
			for (ITriple<T, T, T> t : triples(src, null, s, null)) {
				out.add(triple(t.o(), o, t.s()));
			}
			for (ITriple<T, T, T> t : triples(src, null, o, null)) {
				out.add(triple(t.o(), s, t.s()));
			}
		}
	}

	private void symmetric(ITripleSource<T, T, T> src, T s, T p, T o, Collection<ITriple<T, T, T>> out) {
		if (src.contains(p, this.cds.hasType, this.cds.type_symmetricRelation)) {
			out.add(triple(o, p, s));
		}
		if (p.equals(this.cds.hasType) && o.equals(this.cds.type_symmetricRelation)) {
			for (ITriple<T, T, T> t : triples(src, null, s, null)) {
				out.add(triple(t.o(), s, t.s()));
			}
		}
	}

	private void transitive(ITripleSource<T, T, T> src, T s, T p, T o, Collection<ITriple<T, T, T>> out) {
		if (src.contains(p, this.cds.hasType, this.cds.type_transitiveRelation)) {
			join(src, s, p, o, out);
		}
		if (p.equals(this.cds.hasType) && o.equals(this.cds.type_transitiveRelation)) {
			for (ITriple<T, T, T> t : triples(src, null, s, null)) {
				join(src, t.s(), s, t.o(), out);
			}
		}
	}

	/** (x p a), (a p b), (b p y) gives (x p b) and (a p y) */
	private void join(ITripleSource<T, T, T> src, T a, T p, T b, Collection<ITriple<T, T, T>> out) {
		for (ITriple<T, T, T> t : triples(src, null, p, a)) {
			out.add(triple(t.s(), p, b));
		}
		for (ITriple<T, T, T> t : triples(src, b, p, null)) {
			out.add(triple(a, p, t.o()));
		}
	}

	private void subType(ITripleSource<T, T, T> src, T s, T p, T o, Collection<ITriple<T, T, T>> out) {
		for (T sup : related(src, p, this.cds.hasSuperType, this.cds.hasSubType)) {
			out.add(triple(s, sup, o));
		}
		if (p.equals(this.cds.hasType)) {
			for (T sup : related(src, o, this.cds.hasSuperType, this.cds.hasSubType)) {
				out.add(triple(s, this.cds.hasType, sup));
			}
		}
		if (p.equals(this.cds.hasSuperType)) {
			inherit(src, s, o, out);
		}
		if (p.equals(this.cds.hasSubType)) {
			inherit(src, o, s, out);
		}
	}

	/** A new (sub, sup) pair applies to what is already stated with sub. */
	private void inherit(ITripleSource<T, T, T> src, T sub, T sup, Collection<ITriple<T, T, T>> out) {
		for (ITriple<T, T, T> t : triples(src, null, sub, null)) {
			out.add(triple(t.s(), sup, t.o()));
		}
		for (ITriple<T, T, T> t : triples(src, null, this.cds.hasType, sub)) {
			out.add(triple(t.s(), this.cds.hasType, sup));
		}
	}

	/** @return the y of (x forward y) and of (y backward x) */
	private List<T> related(ITripleSource<T, T, T> src, T x, T forward, T backward) {
		List<T> result = new ArrayList<T>();
		for (ITriple<T, T, T> t : triples(src, x, forward, null)) {
			result.add(t.o());
		}
		for (ITriple<T, T, T> t : triples(src, null, backward, x)) {
			result.add(t.s());
		}
		return result;
	}

	private static <T> Iterable<ITriple<T, T, T>> triples(ITripleSource<T, T, T> src, T s, T p, T o) {
		return Iterators.from(src.getTriples(s, p, o));
	}

	private static <T> ITriple<T, T, T> triple(T s, T p, T o) {
		return new KeyKeyEntryTuple<T, T, T>(s, p, o);
	}
}
