package org.zallalix.index.impl;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.zallalix.index.query.ITriple;
import org.zallalix.index.query.KeyKeyEntryTuple;

/**
 * A {@link FastSerializableTripleIndex} that also keeps a hash set of its triples, so contains
 * with all three positions bound is a single hash lookup.
 */
public class FastContainsSerializableTripleIndex<S, P, O> extends FastSerializableTripleIndex<S, P, O> {
	
	private static final long serialVersionUID = 1L;
	
	private final Set<ITriple<S, P, O>> triples = ConcurrentHashMap.newKeySet();
	
	@Override
	public boolean index(S s, P p, O o) {
		this.triples.add(new KeyKeyEntryTuple<S, P, O>(s, p, o));
		return super.index(s, p, o);
	}
	
	@Override
	public boolean deIndex(S s, P p, O o) {
		this.triples.remove(new KeyKeyEntryTuple<S, P, O>(s, p, o));
		return super.deIndex(s, p, o);
	}
	
	@Override
	public boolean contains(S s, P p, O o) {
		if(s != null && p != null && o != null)
			return this.triples.contains(new KeyKeyEntryTuple<S, P, O>(s, p, o));
		return super.contains(s, p, o);
	}
	
	@Override
	public void clear() {
		this.triples.clear();
		super.clear();
	}
	
}
