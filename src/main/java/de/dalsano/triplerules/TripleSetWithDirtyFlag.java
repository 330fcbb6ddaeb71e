package de.dalsano.triplerules;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.zallalix.index.query.ITriple;

/**
 * Triples inferred outside the rules (low-level inference) that still have to go through the
 * rules, plus a flag telling that such inference has to be redone from scratch.
 */
public class TripleSetWithDirtyFlag<S, P, O> {

	private final Set<ITriple<S, P, O>> triples;

	private boolean dirty;

	public TripleSetWithDirtyFlag(Set<ITriple<S, P, O>> triples, boolean dirty) {
		this.triples = triples;
		this.dirty = dirty;
	}

	/** @return true if the triple was not waiting yet */
	public synchronized boolean add(ITriple<S, P, O> triple) {
		return this.triples.add(triple);
	}

	/** Drops the waiting triples; the flag stays. */
	public synchronized void clear() {
		this.triples.clear();
	}

	public synchronized void markAsDirty() {
		this.dirty = true;
	}

	public synchronized void markAsComputed() {
		this.dirty = false;
	}

	/** @return true if the flag is not set and no triple is waiting */
	public synchronized boolean isAllInferred() {
		return !this.dirty && this.triples.isEmpty();
	}

	/** @return the waiting triples, which are removed from this set */
	public synchronized List<ITriple<S, P, O>> takeAll() {
		List<ITriple<S, P, O>> taken = new ArrayList<ITriple<S, P, O>>(this.triples);
		this.triples.clear();
		return taken;
	}
}
