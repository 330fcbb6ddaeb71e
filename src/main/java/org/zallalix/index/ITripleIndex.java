package org.zallalix.index;

import java.util.Iterator;

import org.zallalix.index.query.Constraint;
import org.zallalix.index.query.ITriple;

/**
 * A triple store. In queries null, or a Constraint whose getExpected() is null, matches anything.
 */
public interface ITripleIndex<S, P, O> extends ITripleSource<S, P, O>, IRemovableTripleSink<S, P, O>,
		IIndex {
	
	boolean contains(Constraint<S> c1, Constraint<P> c2, Constraint<O> c3);
	
	Iterator<ITriple<S, P, O>> getTriples(Constraint<S> c1, Constraint<P> c2, Constraint<O> c3);
	
	/**
	 * @return a listing of the content
	 */
	String dump();
	
	Iterator<O> getObjects_XXX();
	
	Iterator<O> getObjects_SPX(S s, P p);
	
	Iterator<P> getPredicates_XXX();
	
	Iterator<P> getPredicates_SXX(S s);
	
	Iterator<P> getPredicates_SXO(S s, O o);
	
	Iterator<S> getSubjects_XXX();
	
	Iterator<S> getSubjects_XPO(P p, O o);
	
}
