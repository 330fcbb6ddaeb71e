package de.dalsano.tupleinf;

/**
 * Receives tuples (a,b), e.g. the ones a tuple index has just inferred.
 */
public interface ITupleSink<T> {

	/** @return true if the tuple was new to the sink */
	boolean index(T a, T b);
}
