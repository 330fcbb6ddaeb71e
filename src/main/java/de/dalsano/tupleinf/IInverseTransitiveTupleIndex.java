package de.dalsano.tupleinf;

import java.util.Iterator;

import org.zallalix.index.query.Constraint;
import org.zallalix.index.query.KeyEntryTuple;

/**
 * The tuples (a,b) of one property p, in a base and an inferred layer. Flags make the property
 * symmetric or transitive, and a linked inverse index contributes its tuples reversed. The
 * inferred layer is brought up to date by {@link #inferAll()}.
 *
 * @param <T> id type
 */
public interface IInverseTransitiveTupleIndex<T> {

	T getP();

	/** @return the index of the inverse property, or null */
	IInverseTransitiveTupleIndex<T> getInverseIndex();

	boolean hasInverse();

	/** @return true if the flag changed */
	boolean setSymmetricFlag(boolean symmetric);

	/** @return true if the flag changed */
	boolean setTransitiveFlag(boolean transitive);

	/** Links this index and the given one as inverse of each other. */
	void setToPrimaryWithInverseIndex(IInverseTransitiveTupleIndex<T> inverseIndex);

	/** @param sink receives each tuple that inference adds; null for none */
	void setInfdTupleSink(ITupleSink<T> sink);

	boolean contains(T a, T b, InfLayerRead infLayer);

	/** Adds a base tuple. @return true if it was new */
	boolean index(T a, T b);

	/** Removes a base tuple; the inferred layer is dropped until the next inferAll. */
	boolean deIndex(T a, T b);

	/** Adds a tuple to the inferred layer, unless it is a base tuple. */
	boolean indexInfd(T a, T b);

	boolean deIndexInfd(T a, T b);

	/** Adds every tuple that follows from the flags and the inverse index to the inferred layer. */
	void inferAll();

	void clearInf();

	/** @return true if both layers are empty */
	boolean isEmpty();

	Iterator<KeyEntryTuple<T, T>> tuples(InfLayerRead infLayer);

	Iterator<KeyEntryTuple<T, T>> tupleIterator(Constraint<T> cA, Constraint<T> cB, InfLayerRead infLayer);

	/** @return the b of all tuples (a,b) whose a matches */
	Iterator<T> query_aX_project_X(Constraint<T> cA, InfLayerRead infLayer);

	/** @return the a of all tuples (a,b) whose b matches, each once */
	Iterator<T> query_Xb_project_X(Constraint<T> cB, InfLayerRead infLayer);

	/** @param withTuples whether to list the tuples too */
	String toString(boolean withTuples);
}
