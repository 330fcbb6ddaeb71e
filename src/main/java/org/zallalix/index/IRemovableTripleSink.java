package org.zallalix.index;

/**
 * Receives added and removed triples.
 */
public interface IRemovableTripleSink<S, P, O> {
	
	/**
	 * @return true if something changed
	 */
	boolean index(S s, P p, O o);
	
	/**
	 * @return true if something changed
	 */
	boolean deIndex(S s, P p, O o);
	
}
