/*
 * Gives an inferred-layer view over the same per-property tuple indexes that PIndex_OLD owns,
 * sharing its map and its instance. Writes go through pindex.get(p), which creates a missing tuple
 * index and links the low-level sink, then touch only the inferred layer. Reads see both layers
 * and rebuild triples from stored (o,s) tuples. PIndex_OLD builds this view to receive axiomatic
 * triples and to clear inferred results before recomputing.
 */
package de.dalsano.mybase.model.inference.impl.xy;

import de.dalsano.tupleinf.IInverseTransitiveTupleIndex;
import de.dalsano.tupleinf.InfLayerRead;

import java.io.Serializable;
import java.util.Iterator;

import org.zallalix.index.IMapIndex;
import org.zallalix.index.ITripleIndex;
import org.zallalix.index.impl.TripleUtils;
import org.zallalix.index.iterator.ITransformer;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.Constraint;
import org.zallalix.index.query.EqualsConstraint;
import org.zallalix.index.query.ITriple;
import org.zallalix.index.query.KeyEntryTuple;
import org.zallalix.index.query.KeyKeyEntryTuple;
import org.zallalix.index.query.Wildcard;

/**
 * A view of a {@link PIndex_OLD} that writes to and clears only the inferred
 * layer of its tuple indexes, while reading both layers.
 * 
 * @param <T>
 *            Type of ID
 */
@SuppressWarnings("deprecation")
@Deprecated
public class PIndexInfd_OLD<T extends Comparable<T> & Serializable> implements ITripleIndex<T, T, T> {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Same map instance as the owning PIndex_OLD, so clears and reads here see its live contents;
	 * keyed by property, each value stores (o,s) pairs.
	 */
	protected IMapIndex<T,IInverseTransitiveTupleIndex<T>> index_p_os;
	
	/**
	 * Owning index, used for writes so tuple indexes are created and configured in one place.
	 */
	private final PIndex_OLD<T> pindex;
	
	public PIndexInfd_OLD(IMapIndex<T,IInverseTransitiveTupleIndex<T>> index_p_os, PIndex_OLD<T> pindex) {
		this.index_p_os = index_p_os;
		this.pindex = pindex;
	}
	
	@Override
	public void clear() {
		// Drops only inferred tuples from every property; asserted ones stay.
		Iterator<IInverseTransitiveTupleIndex<T>> it = this.index_p_os.iterator();
		while(it.hasNext()) {
			IInverseTransitiveTupleIndex<T> itti = it.next();
			itti.clearInf();
		}
	}
	
	public boolean contains(Constraint<T> c1, Constraint<T> c2, Constraint<T> c3) {
		return getTriples(c1,c2,c3).hasNext();
	}
	
	@Override
	public boolean contains(T s, T p, T o) {
		// lookup rather than get, so probing an unknown property returns false without creating an
		// empty tuple index.
		IInverseTransitiveTupleIndex<T> itti = this.index_p_os.lookup(p);
		if(itti == null) {
			return false;
		}
		// Arguments are swapped because tuples are stored object-first.
		return itti.contains(o, s, InfLayerRead.Both);
	}
	
	@Override
	public boolean deIndex(T s, T p, T o) {
		// get creates the property's tuple index if absent, so de-indexing an unknown property
		// still adds an empty entry.
		return this.pindex.get(p).deIndexInfd(o, s);
	}
	
	public String dump() {
		// The dump goes to the owner's log; the returned string is always empty.
		this.pindex.dump();
		return "";
	}
	
	@Override
	public Iterator<T> getObjects_SPX(T s, T p) {
		// Goes through getTriples; distinct keeps only the first occurrence of each object.
		return Iterators.distinct(TripleUtils.getMatchingAndProject_O(this, s, p, null));
	}
	
	public Iterator<T> getObjects_XXX() {
		// Null arguments become wildcards, so every triple's object is projected; an object with
		// several subjects would otherwise repeat.
		return Iterators.distinct(TripleUtils.getMatchingAndProject_O(this, (T) null, null, null));
	}
	
	@Override
	public Iterator<T> getPredicates_SXO(T s, T o) {
		return Iterators.distinct(TripleUtils.getMatchingAndProject_P(this, s, null, o));
	}
	
	@Override
	public Iterator<T> getPredicates_SXX(T s) {
		return Iterators.distinct(TripleUtils.getMatchingAndProject_P(this, s, null, null));
	}
	
	public Iterator<T> getPredicates_XXX() {
		return Iterators.distinct(TripleUtils.getMatchingAndProject_P(this, (T) null, null, null));
	}
	
	@Override
	public Iterator<T> getSubjects_XPO(T p, T o) {
		return Iterators.distinct(TripleUtils.getMatchingAndProject_S(this, null, p, o));
	}
	
	public Iterator<T> getSubjects_XXX() {
		return Iterators.distinct(TripleUtils.getMatchingAndProject_S(this, (T) null, null, null));
	}
	
	/**
	 * Constraints apply positionally: c2 selects property keys from the map, then c3 filters
	 * stored objects and c1 stored subjects.
	 */
	public Iterator<ITriple<T,T,T>> getTriples(Constraint<T> c1, Constraint<T> c2, Constraint<T> c3) {
		// FIXME re-use query methods
		@SuppressWarnings("hiding")
		Iterator<KeyEntryTuple<T,IInverseTransitiveTupleIndex<T>>> base = this.index_p_os.tupleIterator(c2);
		return Iterators.cascade(base,
				new ITransformer<KeyEntryTuple<T,IInverseTransitiveTupleIndex<T>>,Iterator<ITriple<T,T,T>>>() {
					@Override
					public Iterator<ITriple<T,T,T>> transform(KeyEntryTuple<T,IInverseTransitiveTupleIndex<T>> ket) {
						final T p = ket.getKey();
						IInverseTransitiveTupleIndex<T> itti = ket.getEntry();
						// Both layers are read, so asserted and inferred tuples alike are
						// returned.
						Iterator<KeyEntryTuple<T,T>> it = itti.tupleIterator(c3, c1, InfLayerRead.Both);
						return Iterators.transform(it, new ITransformer<KeyEntryTuple<T,T>,ITriple<T,T,T>>() {
							@Override
							public ITriple<T,T,T> transform(KeyEntryTuple<T,T> ket) {
								// For example, index(a, knows, b) stores (b,a) under knows; here
								// getFirst is b and getSecond is a, giving the triple (a, knows,
								// b).
								return new KeyKeyEntryTuple<T,T,T>(ket.getSecond(), p, ket.getFirst());
							}
						});
					}
				});
		
	}
	
	@Override
	public Iterator<ITriple<T,T,T>> getTriples(T s, T p, T o) {
		// A null value means any, matching the null convention of the projection methods.
		Constraint<T> c1 = s == null ? new Wildcard() : new EqualsConstraint(s);
		Constraint<T> c2 = p == null ? new Wildcard() : new EqualsConstraint(p);
		Constraint<T> c3 = o == null ? new Wildcard() : new EqualsConstraint(o);
		return getTriples(c1, c2, c3);
	}
	
	/**
	 * @see ITripleIndex#index(Object, Object, Object)
	 * 
	 * @param s
	 * @param p
	 * @param o
	 * @return whether anything has changed, i.e. whether the triple was new.
	 */
	@Override
	public boolean index(T s, T p, T o) {
		// Stored as (o,s) in the inferred layer; the transitive and symmetric flag handling of
		// PIndex_OLD.index is not applied on this path.
		return this.pindex.get(p).indexInfd(o, s);
	}
	
	@Override
	public boolean isEmpty() {
		Iterator<IInverseTransitiveTupleIndex<T>> it = this.index_p_os.iterator();
		while(it.hasNext()) {
			IInverseTransitiveTupleIndex<T> itti = it.next();
			if(!itti.isEmpty()) {
				return false;
			}
		}
		return true;
	}
}
