/*
 * Holds the tuples (a,b) of one property as two hash maps from a to its set of b: a base layer for
 * stated tuples and an inferred layer kept disjoint from it. index and deIndex change only the
 * base layer, except that index drops a matching inferred tuple and a real removal empties the
 * inferred layer. inferAll then rebuilds inferred tuples in rounds until a round adds nothing:
 * reversed tuples of the linked inverse index, reversed tuples when symmetric, and joined chains
 * when transitive. Each tuple newly inferred this way also goes to the optional sink. Reads copy
 * matching tuples into lists, so callers may change the index while iterating.
 */
package de.dalsano.tupleinf.impl;

import de.dalsano.tupleinf.IInverseTransitiveTupleIndex;
import de.dalsano.tupleinf.ITupleSink;
import de.dalsano.tupleinf.InfLayerRead;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.Constraint;
import org.zallalix.index.query.EqualsConstraint;
import org.zallalix.index.query.KeyEntryTuple;
import org.zallalix.index.query.Wildcard;

/**
 * {@link IInverseTransitiveTupleIndex} on hash maps a -> set of b, one per layer. The layers stay
 * disjoint: a base tuple is never held as inferred. Inference is lazy: index and deIndex change the
 * base layer only, {@link #inferAll()} fills the inferred layer.
 *
 * @param <T> id type
 */
public class ITTI_Fast2<T> implements IInverseTransitiveTupleIndex<T> {

	/**
	 * Passed as the constraint on a or b wherever a read has no restriction there, as in tuples
	 * and the two projections.
	 */
	private final Wildcard<T> any = new Wildcard<T>();

	private final T p;

	/**
	 * Chooses concurrent maps here and concurrent key sets for the per-key sets that add creates.
	 */
	private final boolean concurrent;

	private final Map<T, Set<T>> base;

	/**
	 * Never holds a tuple that is also in base: index removes it from here first, and indexInfd
	 * refuses a base tuple.
	 */
	private final Map<T, Set<T>> infd;

	private boolean symmetric;

	private boolean transitive;

	/**
	 * Each tuple (x,y) of this index is read here as (y,x) during inferAll.
	 */
	private IInverseTransitiveTupleIndex<T> inverseIndex;

	/**
	 * Gets only tuples added through inferAll; direct indexInfd calls do not reach it.
	 */
	private ITupleSink<T> infdSink;

	/** @param concurrent whether the maps and sets are thread-safe */
	public ITTI_Fast2(T p, boolean concurrent) {
		this.p = p;
		this.concurrent = concurrent;
		this.base = concurrent ? new ConcurrentHashMap<T, Set<T>>() : new HashMap<T, Set<T>>();
		this.infd = concurrent ? new ConcurrentHashMap<T, Set<T>>() : new HashMap<T, Set<T>>();
	}

	@Override
	public T getP() {
		return this.p;
	}

	@Override
	public IInverseTransitiveTupleIndex<T> getInverseIndex() {
		return this.inverseIndex;
	}

	@Override
	public boolean hasInverse() {
		return this.inverseIndex != null;
	}

	@Override
	public boolean setSymmetricFlag(boolean symmetric) {
		boolean changed = this.symmetric != symmetric;
		this.symmetric = symmetric;
		return changed;
	}

	@Override
	public boolean setTransitiveFlag(boolean transitive) {
		boolean changed = this.transitive != transitive;
		this.transitive = transitive;
		return changed;
	}

	@Override
	public void setToPrimaryWithInverseIndex(IInverseTransitiveTupleIndex<T> inverseIndex) {
		this.inverseIndex = inverseIndex;
		// The check ends the mutual linking: A.setToPrimaryWithInverseIndex(B) sets A's inverse,
		// B's inverse is not A yet, so B links back to A; that call finds A's inverse is already B
		// and stops.
		if (inverseIndex.getInverseIndex() != this) {
			inverseIndex.setToPrimaryWithInverseIndex(this);
		}
	}

	@Override
	public void setInfdTupleSink(ITupleSink<T> sink) {
		this.infdSink = sink;
	}

	/**
	 * A duplicate b returns false and leaves the set unchanged; the set for a key is created only
	 * on its first tuple.
	 */
	private boolean add(Map<T, Set<T>> map, T a, T b) {
		Set<T> set = map.get(a);
		if (set == null) {
			set = this.concurrent ? ConcurrentHashMap.<T> newKeySet() : new HashSet<T>();
			map.put(a, set);
		}
		return set.add(b);
	}

	private static <T> boolean remove(Map<T, Set<T>> map, T a, T b) {
		Set<T> set = map.get(a);
		if (set == null || !set.remove(b)) {
			return false;
		}
		// Dropping emptied sets keeps every key mapped to a non-empty set, which isEmpty relies on
		// when it checks only the maps.
		if (set.isEmpty()) {
			map.remove(a);
		}
		return true;
	}

	private static <T> boolean has(Map<T, Set<T>> map, T a, T b) {
		Set<T> set = map.get(a);
		return set != null && set.contains(b);
	}

	@Override
	public boolean contains(T a, T b, InfLayerRead infLayer) {
		return (infLayer != InfLayerRead.Infd && has(this.base, a, b))
				|| (infLayer != InfLayerRead.Base && has(this.infd, a, b));
	}

	@Override
	public synchronized boolean index(T a, T b) {
		// A stated tuple that was inferred before moves to base, so the layers stay disjoint; the
		// result tells only whether base changed.
		remove(this.infd, a, b);
		return add(this.base, a, b);
	}

	@Override
	public synchronized boolean deIndex(T a, T b) {
		boolean changed = remove(this.base, a, b);
		if (changed) {
			// inferred tuples may rest on the removed one
			this.infd.clear();
		}
		return changed;
	}

	@Override
	public synchronized boolean indexInfd(T a, T b) {
		// A base tuple returns false without touching the inferred layer, so infer neither counts
		// it as new nor passes it to the sink.
		return !has(this.base, a, b) && add(this.infd, a, b);
	}

	@Override
	public synchronized boolean deIndexInfd(T a, T b) {
		return remove(this.infd, a, b);
	}

	private boolean infer(T a, T b) {
		// Only a tuple new to the inferred layer sets changed, so the loop ends once a round adds
		// nothing.
		if (!indexInfd(a, b)) {
			return false;
		}
		if (this.infdSink != null) {
			this.infdSink.index(a, b);
		}
		return true;
	}

	/** Repeats until nothing new is inferred, so transitivity also covers symmetric and inverse tuples. */
	@Override
	public synchronized void inferAll() {
		boolean changed;
		do {
			changed = false;
			if (this.inverseIndex != null) {
				for (KeyEntryTuple<T, T> t : Iterators.toList(this.inverseIndex.tuples(InfLayerRead.Both))) {
					changed |= infer(t.getSecond(), t.getFirst());
				}
			}
			for (KeyEntryTuple<T, T> t : Iterators.toList(tuples(InfLayerRead.Both))) {
				if (this.symmetric) {
					changed |= infer(t.getSecond(), t.getFirst());
				}
				if (this.transitive) {
					// For (a,b) and (b,c) this infers (a,c); longer chains may need further
					// rounds, since each round starts from a fresh snapshot.
					for (T c : Iterators.from(query_aX_project_X(new EqualsConstraint<T>(t.getSecond()),
							InfLayerRead.Both))) {
						changed |= infer(t.getFirst(), c);
					}
				}
			}
		} while (changed);
	}

	@Override
	public void clearInf() {
		this.infd.clear();
	}

	@Override
	public boolean isEmpty() {
		return this.base.isEmpty() && this.infd.isEmpty();
	}

	@Override
	public Iterator<KeyEntryTuple<T, T>> tuples(InfLayerRead infLayer) {
		return tupleIterator(this.any, this.any, infLayer);
	}

	/** Returns a snapshot, so the caller may change this index while iterating. */
	@Override
	public Iterator<KeyEntryTuple<T, T>> tupleIterator(Constraint<T> cA, Constraint<T> cB, InfLayerRead infLayer) {
		List<KeyEntryTuple<T, T>> result = new ArrayList<KeyEntryTuple<T, T>>();
		if (infLayer != InfLayerRead.Infd) {
			collect(this.base, cA, cB, result);
		}
		if (infLayer != InfLayerRead.Base) {
			collect(this.infd, cA, cB, result);
		}
		return result.iterator();
	}

	private static <T> void collect(Map<T, Set<T>> map, Constraint<T> cA, Constraint<T> cB,
			List<KeyEntryTuple<T, T>> result) {
		T a = cA.getExpected();
		// With an expected a, only that key is read instead of scanning every key; an absent key
		// yields nothing.
		Iterable<T> keys = a == null ? map.keySet() : (map.containsKey(a) ? List.of(a) : List.<T> of());
		for (T key : keys) {
			if (!cA.matches(key)) {
				continue;
			}
			for (T b : map.get(key)) {
				if (cB.matches(b)) {
					result.add(new KeyEntryTuple<T, T>(key, b));
				}
			}
		}
	}

	@Override
	public Iterator<T> query_aX_project_X(Constraint<T> cA, InfLayerRead infLayer) {
		List<T> result = new ArrayList<T>();
		// Results are not deduplicated: a b repeats if cA matches several a that share it.
		for (KeyEntryTuple<T, T> t : Iterators.toList(tupleIterator(cA, this.any, infLayer))) {
			result.add(t.getSecond());
		}
		return result.iterator();
	}

	@Override
	public Iterator<T> query_Xb_project_X(Constraint<T> cB, InfLayerRead infLayer) {
		// The set keeps each a once, in first-seen order, when several of its b match.
		Set<T> result = new LinkedHashSet<T>();
		for (KeyEntryTuple<T, T> t : Iterators.toList(tupleIterator(this.any, cB, infLayer))) {
			result.add(t.getFirst());
		}
		return result.iterator();
	}

	@Override
	public String toString(boolean withTuples) {
		StringBuilder b = new StringBuilder();
		// Naming only the inverse's p keeps two linked indexes from printing each other.
		b.append("p=" + this.p + " symmetric=" + this.symmetric + " transitive=" + this.transitive + " inverse="
				+ (this.inverseIndex == null ? null : this.inverseIndex.getP()) + "\n");
		if (withTuples) {
			b.append("base=" + this.base + "\ninfd=" + this.infd + "\n");
		}
		return b.toString();
	}

	@Override
	public String toString() {
		return toString(false);
	}
}
