package de.dalsano.mybase.model.inference.impl.twolayer;

import de.dalsano.cmodel.fact.ICanDebug;
import de.dalsano.itemset.impl.zallalix.TTripleMem;
import de.dalsano.tupleinf.InfLayerRead;
import de.dalsano.tupleinf.InfLayerWrite;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.zallalix.index.IEntrySet;
import org.zallalix.index.IMapIndex;
import org.zallalix.index.impl.FastEntrySetFactory;
import org.zallalix.index.impl.MapIndex;
import org.zallalix.index.impl.TripleUtils;
import org.zallalix.index.iterator.ClosableIterator;
import org.zallalix.index.iterator.IFilter;
import org.zallalix.index.iterator.ITransformer;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.iterator.TransformingIterator;
import org.zallalix.index.query.Constraint;
import org.zallalix.index.query.EqualsConstraint;
import org.zallalix.index.query.ITriple;
import org.zallalix.index.query.KeyEntryTuple;
import org.zallalix.index.query.Wildcard;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.sharedutils.DebugUtils;

/**
 * An index like that:
 * 
 * PredicatePhase ( P ) -> ObjectPhase( O ) -> SubjectPhase( S ).
 * 
 */
public class TwoLayer_POS_Index<T extends Comparable<T> & Serializable> implements
		ICanDebug, Serializable {
	
	/**
	 * A wildcard holds no value, so one raw instance serves every element type. toConstraint hands
	 * it out through an unchecked cast.
	 */
	private static final transient Wildcard ANY = new Wildcard();
	
	/** @return a wildcard constraint for null, else an equals constraint for the given value */
	public static <T> Constraint<T> toConstraint(T x) {
		// Null is the "any" marker for every query in this class, so it becomes a wildcard rather
		// than an equality test on null.
		if(x == null)
			return (Constraint<T>)ANY;
		return new EqualsConstraint<T>(x);
	}
	
	private static final Logger log = LoggerFactory.getLogger(TwoLayer_POS_Index.class);
	
    private static final long serialVersionUID = 6219972344674725118L;
	
	private final boolean concurrent;
	
	/* Constants & Settings */
	
	/**
	 * The predicate linking a predicate to its inverse predicates
	 */
	private final T id_hasInverse;
	
	/* Map ( predicate -> tupleindex ) */
	private final IMapIndex<T,TwoLayer_P_TupleIndex<T>> index_p_os;
	
	/**
	 * The concurrent flag goes to the predicate map and to every per-predicate index that
	 * getOrCreate creates later. hasInverse names the predicate whose triples (x, hasInverse, p)
	 * list x as an inverse of p.
	 */
	public TwoLayer_POS_Index(boolean concurrent, T hasInverse) {
		this.concurrent = concurrent;
		this.id_hasInverse = hasInverse;
		this.index_p_os = new MapIndex<T,TwoLayer_P_TupleIndex<T>>(concurrent);
	}
	
	public void clear(InfLayerWrite infLayer) {
		// Empty predicates are collected here and removed only after the loop, so the map is not
		// changed while it is being iterated. A predicate that still holds data in either layer is
		// kept.
		// The write lock keeps index from adding a triple to a predicate found empty here before
		// it is removed.
		synchronized(this.WRITE_LOCK) {
			Set<T> toBeDeleted = new HashSet<T>();
			for(TwoLayer_P_TupleIndex<T> tupleIndex : index_p_os) {
				tupleIndex.clear(infLayer);
				// clean up tuples
				if(tupleIndex.isEmpty(InfLayerRead.Both)) {
					toBeDeleted.add(tupleIndex.getP());
				}
			}
			// delete p's from map
			for(T p : toBeDeleted)
				this.index_p_os.deIndex(p);
		}
	}
	
	public boolean contains(Constraint<T> c1, Constraint<T> c2, Constraint<T> c3, InfLayerRead infLayer) {
		return getTriples(c1, c2, c3, infLayer).hasNext();
	}
	
	public boolean contains(Constraint<T> c1, Constraint<T> c2, Constraint<T> c3,
			InfLayerWrite infLayer) {
		return contains(c1, c2, c3, infLayer.asReadAccess());
	}
	
	public boolean contains(T s, T p, T o, InfLayerRead infLayer) {
		// Without a predicate the direct lookup is impossible, so this falls back to a full query
		// and stops at the first match.
		if(p == null) {
			return getTriples(s, p, o, infLayer).hasNext();
		}
		@SuppressWarnings("null")
		TwoLayer_P_TupleIndex<T> tupleIndex = this.index_p_os.lookup(p);
		if(tupleIndex == null) {
			return false;
		}
		// The per-predicate index is keyed by object, so the arguments go in (object, subject)
		// order.
		return tupleIndex.contains(o, s, infLayer);
	}
	
	public boolean contains(T s, T p, T o, InfLayerWrite infLayer) {
		return contains(s, p, o, infLayer.asReadAccess());
	}
	
	/**
	 * All three terms must be non-null. Returns false if the predicate is unknown or its index for
	 * this layer is marked dirty; in that case nothing is invalidated.
	 */
	public boolean deIndex(T s, T p, T o, InfLayerWrite infLayer) {
		assert s != null;
		assert p != null;
		assert o != null;
		
		// TODO find out when isComputed can be removed 
		
		TwoLayer_P_TupleIndex<T> pi = this.index_p_os.lookup(p);
		if(pi == null) {
			return false;
		}
		
		boolean changes = pi.deIndex(o, s, infLayer);
		
		if(changes) {
			if(log.isTraceEnabled()) {
				log.trace("(" + s + "," + p + "," + o + ") --- PIndex." + infLayer);
			}
			
			// Any removal, from either layer, invalidates the inferred layer of p and of every
			// inverse of p. Those layers are left for recomputation instead of being patched here.
			pi.markAsDirty(InfLayerWrite.Infd);
			
			// if predicate has inverses, delete inference data lazily
			Iterator<T> inverseIt = getInverses(p);
			while(inverseIt.hasNext()) {
				T inverseP = inverseIt.next();
				TwoLayer_P_TupleIndex<T> inversePIndex = get(inverseP);
				// An inverse that never had a triple of its own has no index and needs no
				// invalidation.
				if(inversePIndex != null) {
					inversePIndex.markAsDirty(InfLayerWrite.Infd);
				}
			}
		}
		
		return changes;
	}
	
	/**
	 * Both dump methods write to the log at info level and return an empty string, not the text.
	 */
	public String dump() {
		log.info(toString());
		
		return "";
	}
	
	public String dump(InfLayerRead infLayerRead) {
		
		StringBuilder b = new StringBuilder();
		
		b.append("=== " + infLayerRead + "\n");
		
		/* Outer Index */
		for(TwoLayer_P_TupleIndex<T> tupleIndex : this.index_p_os) {
			
			// Predicates without data in the requested layer are skipped. The text appended for
			// the others comes from the no-argument toDebugString, which takes no layer.
			if(tupleIndex.isEmpty(infLayerRead)) {
				continue;
			}
			
			b.append("--- " + tupleIndex.getP() + "\n");
			b.append(tupleIndex.toDebugString());
		}
		
		log.info(b.toString());
		
		return "";
	}
	
	/**
	 * @param p predicate
	 * @return the {@link TwoLayer_P_TupleIndex} for that predicate
	 */
	public TwoLayer_P_TupleIndex<T> get(T p) {
		// Returns null when p has never been indexed, so callers must check the result.
		assert p != null;
		
		return this.index_p_os.lookup(p);
	}
	
	/**
	 * @param p the predicate to get inverses of
	 * @return all inverse predicates of the given predicate
	 */
	private Iterator<T> getInverses(T p) {
		// TODO choose base infLayer?
		// TODO cache invese predicates (needs uncache on onIndex/deIndex)
		TwoLayer_P_TupleIndex<T> index = this.index_p_os.lookup(this.id_hasInverse);
		// The hasInverse index maps object to subjects, so looking up p yields every x stored as
		// (x, hasInverse, p), read from both layers. If there are no hasInverse triples at all,
		// there are no inverses.
		if(index == null) {
			return Iterators.none();
		}
		IEntrySet<T> entrySet = index.lookup(p, InfLayerRead.Both);
		if(entrySet == null) {
			return Iterators.none();
		}
		return entrySet.iterator();
	}
	
	/**
	 * @param s
	 *            subject
	 * @param p
	 *            predicate
	 * @return all objects of (s,p,*)
	 */
	public Iterator<T> getObjects_SPX(T s, T p, InfLayerRead infLayer) {
		TwoLayer_P_TupleIndex<T> tupleIndex = get(p);
		// p must already have an index. With assertions disabled, an unknown predicate fails with
		// a NullPointerException on the next line.
		assert tupleIndex != null;
		
		return tupleIndex.query_Xb_project_X(new EqualsConstraint<T>(s), infLayer);
	}
	
	/**
	 * @return all objects
	 */
	public Iterator<T> getObjects_XXX(InfLayerRead infLayerRead) {
		// Yields one value per matching triple, so an object that occurs in several triples is
		// returned several times.
		Iterator<ITriple<T,T,T>> tupleIterator = getTriples((T)null, (T)null, (T)null,
		        infLayerRead);
		ITransformer<ITriple<T,T,T>,T> transformer = TripleUtils.transformer_o();
		return new TransformingIterator<ITriple<T,T,T>,T>(tupleIterator, transformer);
	}
	
	/**
	 * @param p predicate
	 * @return the {@link TwoLayer_P_TupleIndex} for that predicate
	 */
	public TwoLayer_P_TupleIndex<T> getOrCreate(T p) {
		// The lock makes lookup and creation one step, so two writers cannot each create an index
		// for the same new predicate and lose one of them.
		synchronized(this.WRITE_LOCK) {
			assert p != null;
			
			TwoLayer_P_TupleIndex<T> tupleIndex = this.index_p_os.lookup(p);
			
			if(tupleIndex == null) {
				tupleIndex = new TwoLayer_P_TupleIndex<T>(p, this.concurrent, new FastEntrySetFactory<T>());
				this.index_p_os.index(p, tupleIndex);
			}
			
			return tupleIndex;
		}
	}
	
	/**
	 * @param infLayer
	 * @return all predicates with data in the given layer
	 */
	public Iterator<T> getPredicates(final InfLayerRead infLayer) {
		// Filtering happens lazily while the caller iterates, so the emptiness test sees the state
		// at that time.
		Iterator<TwoLayer_P_TupleIndex<T>> filter = Iterators.filter(
		        this.index_p_os.iterator(), new IFilter<TwoLayer_P_TupleIndex<T>>() {
			        
			        @Override
			        public boolean matches(TwoLayer_P_TupleIndex<T> entry) {
				        return !entry.isEmpty(infLayer);
			        }
		        });
		
		return Iterators.transform(filter,
		        new ITransformer<TwoLayer_P_TupleIndex<T>,T>() {
			        
			        @Override
			        public T transform(TwoLayer_P_TupleIndex<T> in) {
				        return in.getP();
			        }
		        });
	}
	
	/**
	 * @param s
	 *            subject
	 * @param o
	 *            object
	 * @return all predicates of (s,*,o)
	 */
	public Iterator<T> getPredicates_SXO(T s, T o, InfLayerRead infLayerRead) {
		// TODO optimize
		
		Iterator<ITriple<T,T,T>> tupleIterator = getTriples(s, null, o, infLayerRead);
		ITransformer<ITriple<T,T,T>,T> transformer = TripleUtils.transformer_p();
		return new TransformingIterator<ITriple<T,T,T>,T>(tupleIterator, transformer);
	}
	
	/**
	 * @param s
	 *            subject
	 * @return all predicates of (s,*,*)
	 */
	public Iterator<T> getPredicates_SXX(T s, InfLayerRead infLayerRead) {
		
		// TODO optimize
		
		Iterator<ITriple<T,T,T>> tupleIterator = getTriples(s, null, null, infLayerRead);
		ITransformer<ITriple<T,T,T>,T> transformer = TripleUtils.transformer_p();
		return new TransformingIterator<ITriple<T,T,T>,T>(tupleIterator, transformer);
		
	}
	/**
	 * @return all predicates
	 */
	public Iterator<T> getPredicates_XXX(@SuppressWarnings("unused") InfLayerRead infLayerRead) {
		// Ignores the layer and returns every key, including predicates whose indexes have become
		// empty but were not removed by clear.
		return this.index_p_os.keyIterator();
	}
	
	/**
	 * @param p
	 * @param o
	 * @return all subjects of (*,p,o)
	 */
	public Iterator<T> getSubjects_XPO(T p, T o, InfLayerRead infLayer) {
		TwoLayer_P_TupleIndex<T> pi = get(p);
		
		// An unknown predicate gives an empty result, not null.
		if(pi == null) {
			return Iterators.none();
		}
		
		IEntrySet<T> entrySet = pi.lookup(o, infLayer);
		if(entrySet == null) {
			return Iterators.none();
		}
		
		// TODO return entryset??
		
		return entrySet.iterator();
	}
	
	/**
	 * @return all subjects
	 */
	public Iterator<T> getSubjects_XXX(InfLayerRead infLayerRead) {
		Iterator<ITriple<T,T,T>> tupleIterator = getTriples((T)null, (T)null, (T)null,
		        infLayerRead);
		ITransformer<ITriple<T,T,T>,T> transformer = TripleUtils.transformer_s();
		return new TransformingIterator<ITriple<T,T,T>,T>(tupleIterator, transformer);
	}
	
	/** @return all triples in the index, matching the given constraints */
	public Iterator<ITriple<T,T,T>> getTriples(Constraint<T> c1, Constraint<T> c2, Constraint<T> c3,
			InfLayerRead infLayer) {
		// A wildcard must yield null from getExpected, because query reads null as "any".
		return query(c1.getExpected(), c2.getExpected(), c3.getExpected(), infLayer);
	}
	
	/** @return all triples in the index, matching the given constraints */
	public Iterator<ITriple<T,T,T>> getTriples(Constraint<T> c1, Constraint<T> c2, Constraint<T> c3,
			InfLayerWrite infLayer) {
		return getTriples(c1, c2, c3, infLayer.asReadAccess());
	}
	
	/** @return all triples in the index, matching the given constraints */
	public Iterator<ITriple<T,T,T>> getTriples(T s, T p, T o, InfLayerRead infLayer) {
		return query(s, p, o, infLayer);
	}
	
	/** @return all triples in the index, matching the given constraints */
	public Iterator<ITriple<T,T,T>> getTriples(T s, T p, T o, InfLayerWrite infLayer) {
		return getTriples(s, p, o, infLayer.asReadAccess());
	}
	
	/**
	 * @param p predicate
	 * @param o object
	 * @param s subject
	 * @return true, if this call caused changes to the index
	 */
	public boolean index(T s, T p, T o, InfLayerWrite infLayer) {
		assert s != null;
		assert p != null;
		assert o != null;
		
		// TODO find out when isComputed can be removed
		
		boolean changes;
		synchronized(this.WRITE_LOCK) {
			changes = getOrCreate(p).index(o, s, infLayer);
		}
		
		if(changes) {
			if(log.isTraceEnabled()) {
				log.trace("(" + s + "," + p + "," + o + ") +++ PIndex." + infLayer);
			}
		}
		
		return changes;
	}
	
	/**
	 * @param infLayerRead
	 * @return true, if no predicate has data in the given layer
	 */
	public boolean isEmpty(InfLayerRead infLayerRead) {
		// An empty map needs no per-layer scan.
		if(this.index_p_os.isEmpty()) {
			return true;
		}
		
		for(TwoLayer_P_TupleIndex<T> tupleIndex : this.index_p_os) {
			if(!tupleIndex.isEmpty(infLayerRead)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * @param s
	 *            subject, null means any subject
	 * @param p
	 *            predicate, null means any predicate
	 * @param o
	 *            object, null means any object
	 * @return all matching triples
	 */
	public Iterator<ITriple<T,T,T>> query(T s, T p, T o, final InfLayerRead infLayer) {
		// Each of the three terms is either fixed or null for "any", which gives eight query
		// shapes.
		Iterator<ITriple<T,T,T>> result;
		
		if(s == null) {
			if(p == null) {
				if(o == null) {
					// query ANY/ANY/ANY
					result = query_xxx(infLayer);
				} else {
					// query any subject/any predicate/object
					result = query_xxo(o, infLayer);
				}
			} else {
				if(o == null) {
					// query any subject/predicate/any object
					result = query_xpx(p, infLayer);
				} else {
					// query any subject/predicate/object
					result = query_xpo(p, o, infLayer);
				}
			}
		} else {
			if(p == null) {
				if(o == null) {
					// query subject/any predicate/any object
					result = query_sxx(s, infLayer);
				} else {
					// query subject/any predicate/object
					result = query_sxo(s, o, infLayer);
				}
			} else {
				if(o == null) {
					// query subject/predicate/any object
					result = query_spx(s, p, infLayer);
				} else {
					// query subject/predicate/object
					result = query_spo(s, p, o, infLayer);
				}
			}
		}
		
		// LATER remove this check
		
		if(log.isTraceEnabled()) {
			
			// With trace logging on, every query runs twice: once for the log and once for the
			// caller.
			log.trace("QUERY: " + DebugUtils.toString(result));
			
			log.trace("____________________________________________________");
			
			// recalculate, because the iterators from above have been consumed by logging
			
			if(s == null) {
				if(p == null) {
					if(o == null) {
						// query ANY/ANY/ANY
						result = query_xxx(infLayer);
					} else {
						// query any subject/any predicate/object
						result = query_xxo(o, infLayer);
					}
				} else {
					if(o == null) {
						// query any subject/predicate/any object
						result = query_xpx(p, infLayer);
					} else {
						// query any subject/predicate/object
						result = query_xpo(p, o, infLayer);
					}
				}
			} else {
				if(p == null) {
					if(o == null) {
						// query subject/any predicate/any object
						result = query_sxx(s, infLayer);
					} else {
						// query subject/any predicate/object
						result = query_sxo(s, o, infLayer);
					}
				} else {
					if(o == null) {
						// query subject/predicate/any object
						result = query_spx(s, p, infLayer);
					} else {
						// query subject/predicate/object
						result = query_spo(s, p, o, infLayer);
					}
				}
			}
			
		}
		
		return result;
	}
	
	/**
	 * @param s
	 *            subject, not null
	 * @param p
	 *            predicate, not null
	 * @param o
	 *            object, not null
	 * @return all matching triples
	 */
	public Iterator<ITriple<T,T,T>> query_spo(T s, T p, T o, InfLayerRead infLayer) {
		TwoLayer_P_TupleIndex<T> pi = get(p);
		
		if(pi == null) {
			return Iterators.none();
		}
		
		return queryTupleIndex(s, pi, o, infLayer);
	}
	
	/**
	 * @param s
	 *            subject, not null
	 * @param p
	 *            predicate, not null
	 * @return all matching triples
	 */
	public Iterator<ITriple<T,T,T>> query_spx(T s, T p, InfLayerRead infLayer) {
		TwoLayer_P_TupleIndex<T> pi = get(p);
		
		if(pi == null) {
			return Iterators.none();
		}
		
		return queryTupleIndex(s, pi, null, infLayer);
	}
	
	/**
	 * @param s
	 *            subject
	 * @param o
	 *            object
	 * @return all matching triples
	 */
	public Iterator<ITriple<T,T,T>> query_sxo(final T s, final T o, final InfLayerRead infLayer) {
		// Tries every predicate key in turn with one direct lookup each, so the cost grows with
		// the number of predicates, not with the number of matches. The cascade is lazy.
		Iterator<T> ps = this.index_p_os.keyIterator();
		
		return Iterators.cascade(ps, new ITransformer<T,Iterator<ITriple<T,T,T>>>() {
			
			@Override
			public Iterator<ITriple<T,T,T>> transform(T p) {
				return query_spo(s, p, o, infLayer);
			}
			
		});
	}
	
	/**
	 * @param s
	 *            subject
	 * @return all matching triples
	 */
	public Iterator<ITriple<T,T,T>> query_sxx(final T s, final InfLayerRead infLayer) {
		Iterator<T> ps = this.index_p_os.keyIterator();
		
		return Iterators.cascade(ps, new ITransformer<T,Iterator<ITriple<T,T,T>>>() {
			
			@Override
			public Iterator<ITriple<T,T,T>> transform(T p) {
				return query_spx(s, p, infLayer);
			}
			
		});
	}
	
	/**
	 * @param p
	 *            predicate
	 * @param o
	 *            object
	 * @return all matching triples
	 */
	public Iterator<ITriple<T,T,T>> query_xpo(T p, T o, InfLayerRead infLayer) {
		TwoLayer_P_TupleIndex<T> pi = get(p);
		
		if(pi == null) {
			return Iterators.none();
		}
		
		return queryTupleIndex(null, pi, o, infLayer);
	}
	
	/**
	 * @param p
	 *            predicate
	 * @return all matching triples
	 */
	public Iterator<ITriple<T,T,T>> query_xpx(T p, InfLayerRead infLayer) {
		TwoLayer_P_TupleIndex<T> pi = get(p);
		
		if(pi == null) {
			return Iterators.none();
		}
		
		return queryTupleIndex(null, pi, null, infLayer);
	}
	
	/**
	 * @param o
	 *            object
	 * @return all matching triples
	 */
	public Iterator<ITriple<T,T,T>> query_xxo(final T o, final InfLayerRead infLayer) {
		Iterator<T> ps = this.index_p_os.keyIterator();
		
		
		return Iterators.cascade(ps, new ITransformer<T,Iterator<ITriple<T,T,T>>>() {
			
			@Override
			public Iterator<ITriple<T,T,T>> transform(T p) {
				return query_xpo(p, o, infLayer);
			}
			
		});
	}
	
	/**
	 * @return all triples
	 */
	public Iterator<ITriple<T,T,T>> query_xxx(final InfLayerRead infLayer) {
		
		
		// Tuples in each predicate index are (object, subject) pairs, so each triple is rebuilt as
		// (second, p, first).
		return Iterators.cascade(this.index_p_os.iterator(), new ITransformer<TwoLayer_P_TupleIndex<T>,Iterator<ITriple<T,T,T>>>() {
			@Override
			public Iterator<ITriple<T,T,T>> transform(final TwoLayer_P_TupleIndex<T> tupleIndex) {
				// for p
				
				final T p = tupleIndex.getP();
				
				return Iterators.transform(tupleIndex.tuples(infLayer), new ITransformer<KeyEntryTuple<T,T>,ITriple<T,T,T>>() {
					
					@Override
					public ITriple<T,T,T> transform(KeyEntryTuple<T,T> in) {
						return new TTripleMem<T>(in.getSecond(), p, in.getFirst());
					}
					
				});
			}
		});
		
	}
	
	/**
	 * @param s
	 *            subject, null means any
	 * @param pi object -> subject tuple index of one predicate
	 * @param o
	 *            object, null means any
	 * @return all matching triples
	 */
	public Iterator<ITriple<T,T,T>> queryTupleIndex(T s, final TwoLayer_P_TupleIndex<T> pi,
			T o, InfLayerRead infLayer) {
		if(log.isTraceEnabled()) {
			log.trace(">> tupleindex.query-spo('" + (s == null ? "*" : s) + "', '" + pi.getP() + "', '"
			        + (o == null ? "*" : o) + "')");
		}
		
		/* Execute the query at the sub-tree */
		Constraint<T> cS = toConstraint(s);
		Constraint<T> cO = toConstraint(o);
		
		// Constraints go in (object, subject) order to match the index layout.
		Iterator<KeyEntryTuple<T,T>> p_o_s_It = pi.tupleIterator(cO, cS, infLayer);
		
		Iterator<ITriple<T,T,T>> result;
		
		final T p = pi.getP();
		
		result = Iterators.transform(p_o_s_It, new ITransformer<KeyEntryTuple<T,T>,ITriple<T,T,T>>() {
			
			@Override
			public ITriple<T,T,T> transform(KeyEntryTuple<T,T> osTuple) {
				// getSecond is the subject and getFirst is the object.
				return new TTripleMem<T>(osTuple.getSecond(), p, osTuple.getFirst());
			}
			
		});
		
		if(log.isTraceEnabled()) {
			
			log.trace(DebugUtils.toString(result));
			
			// recalculate, because logging consumed the iterator
			p_o_s_It = pi.tupleIterator(cO, cS, infLayer);
			
			result = Iterators.transform(p_o_s_It, new ITransformer<KeyEntryTuple<T,T>,ITriple<T,T,T>>() {
				
				@Override
				public ITriple<T,T,T> transform(KeyEntryTuple<T,T> osTuple) {
					return new TTripleMem<T>(osTuple.getSecond(), p, osTuple.getFirst());
				}
				
			});
		}
		
		return result;
	}
	
	/**
	 * @param infLayerRead
	 * @return number of tuples in the given layer
	 */
	public int size(final InfLayerRead infLayerRead) {
		// Counts by walking every tuple of every predicate, so the cost is linear in the number of
		// stored tuples.
		int count = 0;
		ClosableIterator<Integer> it = Iterators.transform(this.index_p_os.iterator(), new ITransformer<TwoLayer_P_TupleIndex<T>,Integer>() {
			@Override
			public Integer transform(final TwoLayer_P_TupleIndex<T> tupleIndex) {
				Iterator<KeyEntryTuple<T,T>> it2 = tupleIndex.tupleIterator(new Wildcard<T>(),
						new Wildcard<T>(), infLayerRead);
				return Iterators.count(it2);
			}
		});
		while(it.hasNext()) {
			int i = it.next();
			count += i;
		}
		// Closes the transformed iterator over the predicate map once all counts are summed.
		it.close();
		return count;
	}
	
	public String toDebugString() {
		return toDebugString(InfLayerRead.Both);
	}
	
	public String toDebugString(final InfLayerRead infLayer) {
		
		StringBuilder b = new StringBuilder();
		
		b.append("concurrent=" + this.concurrent + "\n");
		
		// A sorted copy keeps the predicate list in a stable order. The sections below follow map
		// order instead.
		List<T> ps = Iterators.toList(this.index_p_os.keyIterator());
		Collections.sort(ps);
		
		b.append("P(#" + ps.size() + ") = " + DebugUtils.toString(ps) + "\n");
		
		Iterator<KeyEntryTuple<T,TwoLayer_P_TupleIndex<T>>> it = this.index_p_os.tupleIterator(ANY);
		while(it.hasNext()) {
			KeyEntryTuple<T,TwoLayer_P_TupleIndex<T>> t = it.next();
			
			TwoLayer_P_TupleIndex<T> pi = t.getEntry();
			
			b.append("___________________________________________________________\n");
			b.append("=== '" + t.getKey() + "'.(o,s) -> \n");
			b.append(pi.toDebugString(infLayer));
		}
		
		return b.toString();
	}
	
	@Override
	public String toString() {
		return toDebugString();
	}

	
	
	/**
	 * Guards getOrCreate, and index and clear, so that clear never drops the index of a predicate
	 * while a triple is added to it. deIndex runs without it. Not serialized: readObject makes a
	 * new one.
	 */
	private transient Object WRITE_LOCK = new Object();
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		this.WRITE_LOCK = new Object();
	}
}
