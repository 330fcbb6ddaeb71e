package de.dalsano.mybase.model.inference.impl.xy;

import de.dalsano.cds.CdsIdT;
import de.dalsano.itemset.impl.zallalix.TTripleMem;
import de.dalsano.triplerules.TripleSetWithDirtyFlag;
import de.dalsano.tupleinf.IInverseTransitiveTupleIndex;
import de.dalsano.tupleinf.ITupleSink;
import de.dalsano.tupleinf.InfLayerRead;
import de.dalsano.tupleinf.impl.ITTI_Fast2;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.zallalix.index.IMapIndex;
import org.zallalix.index.ITripleIndex;
import org.zallalix.index.impl.MapIndex;
import org.zallalix.index.impl.TripleUtils;
import org.zallalix.index.iterator.ClosableIterator;
import org.zallalix.index.iterator.ITransformer;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.Constraint;
import org.zallalix.index.query.EqualsConstraint;
import org.zallalix.index.query.ITriple;
import org.zallalix.index.query.KeyEntryTuple;
import org.zallalix.index.query.KeyKeyEntryTuple;
import org.zallalix.index.query.Wildcard;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.sharedutils.DebugUtils;

/**
 * A triple index that keeps one {@link IInverseTransitiveTupleIndex} per
 * property p, storing (o,s) tuples.
 * 
 * Triples stating that a property is transitive or symmetric (via
 * cds.hasType) set the corresponding flags on that property's tuple index.
 * Axiomatic triples from {@link CdsIdT} are added to the inferred layer.
 * 
 * Inferred tuples can optionally be reported to a low-level inference target,
 * see {@link #setLowLevelTripleInferenceTarget(TripleSetWithDirtyFlag)}.
 * 
 * @param <T>
 *            id type
 */
@SuppressWarnings("deprecation")
@Deprecated
public class PIndex_OLD<T extends Comparable<T> & Serializable> implements ITripleIndex<T,T,T> {
	
	private final static Logger log = LoggerFactory.getLogger(PIndex_OLD.class);
	
	private static final long serialVersionUID = 6219972344674725118L;
	
	/**
	 * One shared instance, cast to the needed type in toConstraint.
	 */
	static final Wildcard ANY = new Wildcard();
	
	static <T> IInverseTransitiveTupleIndex<T> createTupleIndex(T p, boolean concurrent) {
		return new ITTI_Fast2(p, concurrent);
	}
	
	@SuppressWarnings("unchecked")
	static public <T> Constraint<T> toConstraint(T x) {
		if(x == null)
			return (Constraint<T>)ANY;
		return new EqualsConstraint<T>(x);
	}
	
	/**
	 * Map p -> tuple index of (o,s) pairs for that property.
	 */
	protected IMapIndex<T,IInverseTransitiveTupleIndex<T>> index_p_os;

	/** Optional target for low-level inferred s->o results */
	private TripleSetWithDirtyFlag<T,T,T> lowLevelInferenceBuffer;
	
	/**
	 * Provides the axiomatic triples and the ids of the specially handled
	 * properties and types
	 */
	private transient CdsIdT<T> cds;
	
	/**
	 * Synchronized or not, see constructor
	 */
	private boolean concurrent;
	
	/**
	 * Guards index, deIndex, get and inferAll. The query methods take it only indirectly, through
	 * get.
	 */
	private final Object WRITE_LOCK = new Object();
	
	public PIndex_OLD(CdsIdT<T> cds) {
		this(cds, false);
	}
	
	public PIndex_OLD(CdsIdT<T> cds, boolean concurrent) {
		this.concurrent = concurrent;
		this.cds = cds;
		
		this.index_p_os = new MapIndex<T,IInverseTransitiveTupleIndex<T>>(concurrent);
		// cds must be set and index_p_os created before this call, because the axioms are written
		// through the inferred view of that map.
		addBuiltins_CdsAxiomaticTriples();
	}
	
	private void addBuiltins_CdsAxiomaticTriples() {
		/*
		 * takes all the axiomatic triples from cds, and sets the appropriate
		 * tuple index flags & shortcuts
		 */
		cds.addAxiomaticTriples(asMapSetIndex_infd());
	}
	
	/**
	 * Links the tuple indexes of a and b as inverse of each other.
	 * 
	 * If a equals b, a is marked as symmetric. If a or b already has a
	 * different inverse, that inverse is indexed as sameAs the new one instead.
	 * 
	 * @param a
	 *            - index on item A
	 * @param b
	 *            - index on item B, with A having B as an inverse property
	 */
	@Deprecated
	private void addTriple_s_hasInverse_o(T a, T b) {
		IInverseTransitiveTupleIndex<T> ittiA = get(a);
		if(a.equals(b)) { // self-inverse means symmetric
			ittiA.setSymmetricFlag(true);
			return;
		}
		IInverseTransitiveTupleIndex<T> ittiB = get(b);
		
		IInverseTransitiveTupleIndex<T> ittiA_inv = ittiA.getInverseIndex();
		IInverseTransitiveTupleIndex<T> ittiB_inv = ittiB.getInverseIndex();
		
		// A's existing inverse is checked first. On a conflict, one sameAs tuple is written and no
		// link is made.
		if(ittiA_inv != null) {
			T aRel = ittiA_inv.getP();
			if(!aRel.equals(b)) {
				get(this.cds.sameAs).index(ittiA_inv.getP(), b);
				return;
			}
		}
		
		if(ittiB_inv != null) {
			T bRel = ittiB_inv.getP();
			if(!bRel.equals(a)) {
				get(this.cds.sameAs).index(ittiB_inv.getP(), a);
				return;
			}
		}
		
		// Reached only when neither side has a different inverse.
		ittiA.setToPrimaryWithInverseIndex(ittiB);
		
	}
	
	/**
	 * Controls whether a result buffer will be used to record all sProp->o
	 * triples. Sets the info in the given index accordingly. Needs to be
	 * adjusted after each change of the inference result target.
	 */
	private void adjustLowLevelInferencetarget(final IInverseTransitiveTupleIndex<T> itti) {
		
		// The sink converts a stored (o,s) tuple back into an (s,p,o) triple. For example, tuple
		// (X,Y) on property P becomes (Y,P,X). It captures itti, so each index reports under its
		// own property. Without a buffer the sink is reset to null.
		if(this.lowLevelInferenceBuffer != null) itti.setInfdTupleSink(new ITupleSink<T>() {
			@Override
			public boolean index(T a, T b) {
				ITriple<T,T,T> triple = new KeyKeyEntryTuple<T,T,T>(b, itti.getP(), a);
				return PIndex_OLD.this.lowLevelInferenceBuffer.add(triple);
			}
		});
		else
			itti.setInfdTupleSink(null);
		
	}
	
	/**
	 * Each call returns a new view over the same map.
	 */
	public ITripleIndex<T,T,T> asMapSetIndex_infd() {
		return new PIndexInfd_OLD<T>(this.index_p_os, this);
	}
	
	@Override
	public void clear() {
		// Removes whole property entries, including their flags and inverse links. Axiomatic
		// triples come back only with the next inferAll.
		this.index_p_os.clear();
	}
	
	public boolean contains(Constraint<T> c1, Constraint<T> c2, Constraint<T> c3) {
		return getTriples(c1, c2, c3).hasNext();
	}
	
	@Override
	public boolean contains(T s, T p, T o) {
		IInverseTransitiveTupleIndex<T> itti = this.index_p_os.lookup(p);
		if(itti == null) {
			return false;
		}
		return itti.contains(o, s, InfLayerRead.Both);
	}
	
	/**
	 * @see ITripleIndex#deIndex(Object, Object, Object)
	 */
	@Override
	public boolean deIndex(T s, T p, T o) {
		synchronized(this.WRITE_LOCK) {
			assert s != null;
			assert p != null;
			assert o != null;
			// hasInverse triples are removed as plain tuples. For hasType, the flag is reset
			// before the tuple is removed. get(s) may create an entry for s.
			if(p.equals(this.cds.hasInverse)) {
				// inverse links are not undone here
			} else if(p.equals(this.cds.hasType)) {
				if(o.equals(this.cds.type_transitiveRelation)) {
					get(s).setTransitiveFlag(false);
				} else if(o.equals(this.cds.type_symmetricRelation)) {
					get(s).setSymmetricFlag(false);
				}
			}
			// lookup, not get, so removing from an unknown property creates no entry.
			IInverseTransitiveTupleIndex<T> pi = this.index_p_os.lookup(p);
			if(pi != null) return pi.deIndex(o, s);
			return false;
		}
	}
	
	public String dump() {
		log.info(toString());
		return "";
	}
	
	/**
	 * Return the IndexItem stored for a given property id, creates a new one if it doesn't exist.
	 * 
	 * @param p The property item/id.
	 * @return The required index item.
	 */
	public IInverseTransitiveTupleIndex<T> get(T p) {
		// Lookup and creation happen under the write lock, so two callers cannot create two
		// indexes for the same p.
		synchronized(this.WRITE_LOCK) {
			assert p != null;
			IInverseTransitiveTupleIndex<T> pi = this.index_p_os.lookup(p);
			if(pi == null) {
				pi = createTupleIndex(p, this.concurrent);
				this.index_p_os.index(p, pi);
			}
			
			// The sink is re-attached on every call because setting a new buffer does not touch
			// existing indexes. A changed target only reaches an index through get or inferAll.
			adjustLowLevelInferencetarget(pi);
			return pi;
		}
	}
	
	public TripleSetWithDirtyFlag<T,T,T> getLowLevelTripleInferenceTarget() {
		return this.lowLevelInferenceBuffer;
	}
	
	public Iterator<ITriple<T,T,T>> getTriples(Constraint<T> c1, Constraint<T> c2, Constraint<T> c3) {
		// FIXME implement better
		@SuppressWarnings("unchecked")
		Iterator<ITriple<T,T,T>> it = query((T)(Comparable<?>)c1.getExpected(), (T)(Comparable<?>)c2.getExpected(),
				(T)(Comparable<?>)c3.getExpected());
		return it;
	}
	
	@Override
	public Iterator<ITriple<T,T,T>> getTriples(T s, T p, T o) {
		// FIXME optimize
		return query(s, p, o);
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
		boolean changes = false;
		synchronized(this.WRITE_LOCK) {
			assert s != null;
			assert p != null;
			assert o != null;
			if(p.equals(this.cds.hasInverse)) {
				// no special handling
			} else if(p.equals(this.cds.hasType)) {
				if(o.equals(this.cds.type_transitiveRelation)) {
					// Here changes is true only if the transitive flag was newly set. That changes
					// the closure, so previously buffered results are marked dirty.
					changes |= get(s).setTransitiveFlag(true);
					if(changes && this.lowLevelInferenceBuffer != null) {
						// FIXME avoid marking dirty as long there's no
						// update possibility of properties
						this.lowLevelInferenceBuffer.markAsDirty();
					}
				} else if(o.equals(this.cds.type_symmetricRelation)) {
					changes |= get(s).setSymmetricFlag(true);
				}
			}
			// The tuple itself is always stored, hasType triples included, in (o,s) order. changes
			// ends up true if a flag or the tuple changed.
			changes |= get(p).index(o, s);
		}
		
		return changes;
	}
	
	/**
	 * Compute all inferred triples for all tuple indexes, after clearing the
	 * inferred layer and re-adding the axiomatic triples.
	 */
	public void inferAll() {
		log.info("=== Infer all");
		synchronized(this.WRITE_LOCK) {
			
			// (re-)compute axiomatic triples
			asMapSetIndex_infd().clear();
			addBuiltins_CdsAxiomaticTriples();
			
			Iterator<IInverseTransitiveTupleIndex<T>> it = this.index_p_os.iterator();
			while(it.hasNext()) {
				IInverseTransitiveTupleIndex<T> itti = it.next();
				// The sink is refreshed here so every index reports to the current buffer, not the
				// one it had when created.
				adjustLowLevelInferencetarget(itti);
				itti.inferAll();
			}
			if(this.lowLevelInferenceBuffer != null) {
				// The buffer is marked computed only after every property has been inferred.
				this.lowLevelInferenceBuffer.markAsComputed();
			}
		}
	}
	
	@Override
	public boolean isEmpty() {
		// Reads both layers, so axiomatic triples alone make the index non-empty.
		return !query(null, null, null).hasNext();

	}
	
	/**
	 * old way of querying
	 * 
	 * @param s
	 * @param p
	 * @param o
	 * @return all matching triples, null meaning any
	 */
	public Iterator<ITriple<T,T,T>> query(T s, T p, T o) {
		
		Iterator<ITriple<T,T,T>> result;
		
		if(s == null) {
			if(p == null) {
				if(o == null) {
					/* xxx */
					result = query_xxx();
				} else {
					/* xxo */
					result = query_xxo(o);
				}
			} else {
				if(o == null) {
					/* xpx */
					result = query_xpx(p, false);
				} else {
					/* xpo */
					result = query_xpo(p, o, false);
				}
			}
		} else {
			if(p == null) {
				if(o == null) {
					/* sxx */
					result = query_sxx(s);
				} else {
					/* sxo */
					result = query_sxo(s, o);
					
				}
			} else {
				if(o == null) {
					/* spx */
					result = query_spx(s, p, false);
				} else {
					/* spo, fully known triple */
					result = query_spo(s, p, o, false);
				}
			}
		}
		
		if(log.isTraceEnabled()) {
			// the trace output consumed the result, so query again
			
			log.trace("QUERY: " + DebugUtils.toString(result));
			log.trace("____________________________________________________");
			
			if(s == null) {
				if(p == null) {
					if(o == null) {
						/* xxx */
						result = query_xxx();
					} else {
						/* xxo */
						result = query_xxo(o);
					}
				} else {
					if(o == null) {
						/* xpx */
						result = query_xpx(p, false);
					} else {
						/* xpo */
						result = query_xpo(p, o, false);
					}
				}
			} else {
				if(p == null) {
					if(o == null) {
						/* sxx */
						result = query_sxx(s);
					} else {
						/* sxo */
						result = query_sxo(s, o);
						
					}
				} else {
					if(o == null) {
						/* spx */
						result = query_spx(s, p, false);
					} else {
						/* spo, fully known triple */
						result = query_spo(s, p, o, false);
					}
				}
			}
			
		}
		
		return result;
	}
	
	public Iterator<ITriple<T,T,T>> query_spo(T s, T p, T o, boolean queryAllPs) {
		// get creates an empty entry under the write lock if p is unknown, so querying alone can
		// add properties.
		IInverseTransitiveTupleIndex<T> pi = get(p);
		
		return queryTupleIndex(s, pi, o);
	}
	
	public Iterator<ITriple<T,T,T>> query_spx(T s, T p, boolean queryAllPs) {
		IInverseTransitiveTupleIndex<T> pi = get(p);
		return queryTupleIndex(s, pi, null);
	}
	
	public Iterator<ITriple<T,T,T>> query_sxo(final T s, final T o) {
		// go through ps and query pindex
		Iterator<T> ps = this.index_p_os.keyIterator();
		
		return Iterators.cascade(ps, new ITransformer<T,Iterator<ITriple<T,T,T>>>() {
			@Override
			public Iterator<ITriple<T,T,T>> transform(T p) {
				return query_spo(s, p, o, true);
			}
		});
	}
	
	public Iterator<ITriple<T,T,T>> query_sxx(final T s) {
		// go through ps and query pindex
		Iterator<T> ps = this.index_p_os.keyIterator();
		
		return Iterators.cascade(ps, new ITransformer<T,Iterator<ITriple<T,T,T>>>() {
			@Override
			public Iterator<ITriple<T,T,T>> transform(T p) {
				return query_spx(s, p, true);
			}
		});
	}
	
	public Iterator<ITriple<T,T,T>> query_xpo(T p, T o, boolean queryAllPs) {
		IInverseTransitiveTupleIndex<T> pi = get(p);
		return queryTupleIndex(null, pi, o);
	}
	
	public Iterator<ITriple<T,T,T>> query_xpx(T p, boolean queryAllPs) {
		IInverseTransitiveTupleIndex<T> pi = get(p);
		return queryTupleIndex(null, pi, null);
	}
	
	public Iterator<ITriple<T,T,T>> query_xxo(final T o) {
		Iterator<T> ps = this.index_p_os.keyIterator();
		return Iterators.cascade(ps, new ITransformer<T,Iterator<ITriple<T,T,T>>>() {
			@Override
			public Iterator<ITriple<T,T,T>> transform(T p) {
				return query_xpo(p, o, true);
			}
		});
	}
	
	public Iterator<ITriple<T,T,T>> query_xxx() {
		Iterator<IInverseTransitiveTupleIndex<T>> it = this.index_p_os.iterator();
		return Iterators.cascade(it, new ITransformer<IInverseTransitiveTupleIndex<T>,Iterator<ITriple<T,T,T>>>() {
			@Override
			public Iterator<ITriple<T,T,T>> transform(IInverseTransitiveTupleIndex<T> itti) {
				final T p = itti.getP();
				return Iterators.transform(itti.tuples(InfLayerRead.Both),
						new ITransformer<KeyEntryTuple<T,T>,ITriple<T,T,T>>() {
					@Override
					public ITriple<T,T,T> transform(KeyEntryTuple<T,T> in) {
						return new TTripleMem<T>(in.getSecond(), p, in.getFirst());
					}
				});
			}
		});
	}
	
	public Iterator<ITriple<T,T,T>> queryTupleIndex(T s, final IInverseTransitiveTupleIndex<T> pi, T o) {
		if(log.isDebugEnabled()) {
			log.debug(">> tupleindex.query-spo('" + (s == null ? "*" : s) + "', '" + pi.getP() + "', '"
					+ (o == null ? "*" : o) + "')");
		}
		
		Constraint<T> cS = toConstraint(s);
		Constraint<T> cO = toConstraint(o);
		
		// Object constraint first, then subject, matching the (o,s) storage order.
		Iterator<KeyEntryTuple<T,T>> posIt = pi.tupleIterator(cO, cS, InfLayerRead.Both);
		
		final T p = pi.getP();
		Iterator<ITriple<T,T,T>> result = Iterators.transform(posIt, new ITransformer<KeyEntryTuple<T,T>,ITriple<T,T,T>>() {
			
			@Override
			public ITriple<T,T,T> transform(KeyEntryTuple<T,T> osTuple) {
				return new TTripleMem<T>(osTuple.getSecond(), p, osTuple.getFirst());
			}
		});
		
		// Tracing consumes the iterator, so it is built again from the tuple index.
		if(log.isTraceEnabled()) {
			log.trace(DebugUtils.toString(result));
			posIt = pi.tupleIterator(cO, cS, InfLayerRead.Both);
			result = Iterators.transform(posIt, new ITransformer<KeyEntryTuple<T,T>,ITriple<T,T,T>>() {
				
				@Override
				public ITriple<T,T,T> transform(KeyEntryTuple<T,T> osTuple) {
					return new TTripleMem<T>(osTuple.getSecond(), p, osTuple.getFirst());
				}
			});
		}
		return result;
	}
	
	/**
	 * Optionally set an external target for low-level inferred triples.
	 * 
	 * @param lowLevelInferenceBuffer
	 */
	public void setLowLevelTripleInferenceTarget(TripleSetWithDirtyFlag<T,T,T> lowLevelInferenceBuffer) {
		// Existing tuple indexes keep their previous sink until they next pass through get or
		// inferAll.
		this.lowLevelInferenceBuffer = lowLevelInferenceBuffer;
	}
	
	public int size() {
		int count = 0;
		
		ClosableIterator<Integer> it = Iterators.transform(this.index_p_os.iterator(),
				new ITransformer<IInverseTransitiveTupleIndex<T>,Integer>() {
					@Override
					public Integer transform(IInverseTransitiveTupleIndex<T> itti) {
						// Counts both layers of each property. The sum is taken over all
						// properties.
						Iterator<KeyEntryTuple<T,T>> it = itti.tupleIterator(new Wildcard(), new Wildcard(),
								InfLayerRead.Both);
						return Iterators.count(it);
					}
				});
		while(it.hasNext()) {
			Integer i = it.next();
			count += i;
		}
		// The transforming iterator is closed once the per-property counts are summed.
		it.close();
		
		return count;
	}
	
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("" + "concurrent=" + this.concurrent + " lowLevelTarget="
				+ (this.lowLevelInferenceBuffer != null) + "\n");
		List<T> ps = Iterators.toList(this.index_p_os.keyIterator());
		// Sorted for a stable dump. This relies on T being Comparable.
		Collections.sort(ps);
		
		b.append("P(#" + ps.size() + ") = " + DebugUtils.toString(ps) + "\n");
		
		Iterator<KeyEntryTuple<T,IInverseTransitiveTupleIndex<T>>> it = this.index_p_os.tupleIterator(ANY);
		while(it.hasNext()) {
			KeyEntryTuple<T,IInverseTransitiveTupleIndex<T>> t = it.next();
			IInverseTransitiveTupleIndex<T> pi = t.getEntry();
			b.append("___________________________________________________________\n");
			b.append("=== '" + t.getKey() + "'.(o,s) -> \n");
			b.append(pi.toString(true));
		}
		
		return b.toString();
	}
	
	Iterator<ITriple<T,T,T>> transformUseInverseProperty(Iterator<ITriple<T,T,T>> it, final T pInv) {
		return Iterators.transform(it, new ITransformer<ITriple<T,T,T>,ITriple<T,T,T>>() {
			@Override
			public ITriple<T,T,T> transform(ITriple<T,T,T> in) {
				// Every input triple's predicate must already have an inverse index.
				assert get(in.getKey2()).hasInverse();
				// Swaps subject and object and substitutes pInv, so (A,p,B) becomes (B,pInv,A).
				return new TTripleMem<T>(in.getEntry(), pInv, in.getKey1());
			}
		});
	}
	
	public Iterator<T> getObjects_XXX() {
		return Iterators.distinct(TripleUtils.getMatchingAndProject_O(this, (T) null, null, null));
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Iterator<T> getObjects_SPX(T s, T p) {
		return get(p).query_Xb_project_X(toConstraint(s), InfLayerRead.Both);
	}
	
	public Iterator<T> getPredicates_XXX() {
		// Returns every key, including properties whose index is empty because get created it.
		return this.index_p_os.keyIterator();
	}
	
	@Override
	public Iterator<T> getPredicates_SXX(T s) {
		return Iterators.distinct(TripleUtils.getMatchingAndProject_P(this, s, null, null));
	}
	
	@Override
	public Iterator<T> getPredicates_SXO(T s, T o) {
		return Iterators.distinct(TripleUtils.getMatchingAndProject_P(this, s, null, o));
	}
	
	public Iterator<T> getSubjects_XXX() {
		return Iterators.distinct(TripleUtils.getMatchingAndProject_S(this, (T) null, null, null));
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Iterator<T> getSubjects_XPO(T p, T o) {
		return get(p).query_aX_project_X(toConstraint(o), InfLayerRead.Both);
	}
	
}
