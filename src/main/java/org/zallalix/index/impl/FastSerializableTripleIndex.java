/*
 * Stores each triple three times, as key paths s-p-o, p-o-s and o-s-p in NestedMaps whose leaf is
 * Boolean.TRUE. This way any pattern of bound positions can be answered from a key prefix of one
 * map. index and deIndex change spo first and touch the other two only when spo changed, which
 * keeps all three holding the same triples.
 */
package org.zallalix.index.impl;

import java.io.Serializable;
import java.util.Iterator;

import org.zallalix.index.ITripleIndex;
import org.zallalix.index.iterator.ClosableIterator;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.Constraint;
import org.zallalix.index.query.ITriple;
import org.zallalix.index.query.KeyKeyEntryTuple;

/**
 * In-memory triple store with the three orders spo, pos and osp, so a query with any combination
 * of bound positions walks a prefix of one of them. Thread-safe; iterators tolerate changes.
 */
public class FastSerializableTripleIndex<S, P, O> implements ITripleIndex<S, P, O>, Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private final NestedMap<Boolean> spo = new NestedMap<Boolean>(3);
	private final NestedMap<Boolean> pos = new NestedMap<Boolean>(3);
	private final NestedMap<Boolean> osp = new NestedMap<Boolean>(3);
	
	/**
	 * Writes the value at the key path and reports whether it differs from the old one; the array
	 * carries the result out of the lambda. Comparing references is enough here, because this
	 * class only ever stores Boolean.TRUE or null.
	 */
	private static boolean set(NestedMap<Boolean> m, final Boolean value, Object... keys) {
		final boolean[] changed = { false };
		m.update(old -> {
			changed[0] = old != value;
			return value;
		}, keys);
		return changed[0];
	}
	
	@Override
	public boolean index(S s, P p, O o) {
		// If spo already holds the triple, nothing is written, and pos and osp stay as they are.
		if(!set(this.spo, Boolean.TRUE, s, p, o))
			return false;
		set(this.pos, Boolean.TRUE, p, o, s);
		set(this.osp, Boolean.TRUE, o, s, p);
		return true;
	}
	
	@Override
	public boolean deIndex(S s, P p, O o) {
		if(!set(this.spo, null, s, p, o))
			return false;
		set(this.pos, null, p, o, s);
		set(this.osp, null, o, s, p);
		return true;
	}
	
	@Override
	public boolean contains(S s, P p, O o) {
		if(s != null && p != null && o != null)
			return this.spo.get(s, p, o) != null;
		// With a position unbound, the triple exists if the matching iterator has a first element.
		return exists(getTriples(s, p, o));
	}
	
	static boolean exists(Iterator<?> it) {
		boolean result = it.hasNext();
		// Only the first hasNext is needed, so a ClosableIterator is closed at once.
		if(it instanceof ClosableIterator)
			((ClosableIterator<?>)it).close();
		return result;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Iterator<ITriple<S, P, O>> getTriples(S s, P p, O o) {
		// Walks the map whose key order puts the bound positions first. If s is bound with p, or s
		// is bound alone, it walks spo; if s and o are bound with p null, it falls through to osp
		// as (o, s). Each lambda maps array positions from that key order back to s, p, o.
		if(s != null && (p != null || o == null))
			return Iterators.transform(this.spo.tuples(s, p, o),
					(Object[] t) -> new KeyKeyEntryTuple<S, P, O>((S)t[0], (P)t[1], (O)t[2]));
		if(p != null)
			return Iterators.transform(this.pos.tuples(p, o, null),
					(Object[] t) -> new KeyKeyEntryTuple<S, P, O>((S)t[2], (P)t[0], (O)t[1]));
		if(o != null)
			return Iterators.transform(this.osp.tuples(o, s, null),
					(Object[] t) -> new KeyKeyEntryTuple<S, P, O>((S)t[1], (P)t[2], (O)t[0]));
		return Iterators.transform(this.spo.tuples(null, null, null),
				(Object[] t) -> new KeyKeyEntryTuple<S, P, O>((S)t[0], (P)t[1], (O)t[2]));
	}
	
	@Override
	public boolean contains(Constraint<S> c1, Constraint<P> c2, Constraint<O> c3) {
		return exists(getTriples(c1, c2, c3));
	}
	
	@Override
	public Iterator<ITriple<S, P, O>> getTriples(Constraint<S> c1, Constraint<P> c2, Constraint<O> c3) {
		return TripleUtils.getTriples(this, c1, c2, c3);
	}
	
	@Override
	public Iterator<O> getObjects_XXX() {
		return this.osp.keys();
	}
	
	@Override
	public Iterator<O> getObjects_SPX(S s, P p) {
		return this.spo.keys(s, p);
	}
	
	@Override
	public Iterator<P> getPredicates_XXX() {
		return this.pos.keys();
	}
	
	@Override
	public Iterator<P> getPredicates_SXX(S s) {
		return this.spo.keys(s);
	}
	
	@Override
	public Iterator<P> getPredicates_SXO(S s, O o) {
		// Walking osp keyed by o and then s yields the predicates linking them.
		return this.osp.keys(o, s);
	}
	
	@Override
	public Iterator<S> getSubjects_XXX() {
		return this.spo.keys();
	}
	
	@Override
	public Iterator<S> getSubjects_XPO(P p, O o) {
		return this.pos.keys(p, o);
	}
	
	@Override
	public void clear() {
		this.spo.clear();
		this.pos.clear();
		this.osp.clear();
	}
	
	@Override
	public boolean isEmpty() {
		return this.spo.isEmpty();
	}
	
	@Override
	public String dump() {
		StringBuilder b = new StringBuilder();
		// The cast to S selects the plain overload; a bare null would be ambiguous with the
		// Constraint overload.
		for(Iterator<ITriple<S, P, O>> it = getTriples((S)null, null, null); it.hasNext();)
			b.append(it.next()).append('\n');
		return b.toString();
	}
	
	@Override
	public String toString() {
		return dump();
	}
	
}
