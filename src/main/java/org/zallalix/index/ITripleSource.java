package org.zallalix.index;

import java.util.Iterator;

import org.zallalix.index.query.ITriple;

/**
 * Read access to triples; a null argument matches anything.
 */
public interface ITripleSource<S, P, O> {
	
	boolean contains(S s, P p, O o);
	
	Iterator<ITriple<S, P, O>> getTriples(S s, P p, O o);
	
}
