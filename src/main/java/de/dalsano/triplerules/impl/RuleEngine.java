package de.dalsano.triplerules.impl;

import de.dalsano.triplerules.IRuleEngine;
import de.dalsano.triplerules.TripleSetWithDirtyFlag;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.zallalix.index.ITripleIndex;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.ITriple;
import org.zallalix.index.query.KeyKeyEntryTuple;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Semi-naive forward chaining: a work list starts with the given triples, each taken triple goes
 * through every rule, and each derived triple that is new to the target joins the work list. It
 * ends when nothing new is derived. Source and target may be the same index, e.g. a view that reads
 * base and inferred triples and writes inferred ones.
 */
public class RuleEngine<S, P, O> implements IRuleEngine<S, P, O> {

	private static final Logger log = LoggerFactory.getLogger(RuleEngine.class);

	private final List<IRule<S, P, O>> rules = new CopyOnWriteArrayList<IRule<S, P, O>>();

	private TripleSetWithDirtyFlag<S, P, O> lowLevelSource;

	@Override
	public void addRule(IRule<S, P, O> rule) {
		this.rules.add(rule);
	}

	/** @param lowLevelSource its waiting triples join the work list of each run */
	public void setLowLevelTripleInferenceSource(TripleSetWithDirtyFlag<S, P, O> lowLevelSource) {
		this.lowLevelSource = lowLevelSource;
	}

	/** Runs the rules on every triple of the source. */
	public void inferAll(ITripleIndex<S, P, O> source, ITripleIndex<S, P, O> target) {
		Deque<ITriple<S, P, O>> todo = new ArrayDeque<ITriple<S, P, O>>();
		Iterators.addAll(source.getTriples((S) null, (P) null, (O) null), todo);
		run(source, todo, target);
	}

	/** Runs the rules on a triple just added to the source. */
	public void inferIncrementalFromTriple(ITripleIndex<S, P, O> source, S s, P p, O o,
			ITripleIndex<S, P, O> target) {
		Deque<ITriple<S, P, O>> todo = new ArrayDeque<ITriple<S, P, O>>();
		todo.add(new KeyKeyEntryTuple<S, P, O>(s, p, o));
		run(source, todo, target);
	}

	private void run(ITripleIndex<S, P, O> source, Deque<ITriple<S, P, O>> todo, ITripleIndex<S, P, O> target) {
		if (this.lowLevelSource != null) {
			todo.addAll(this.lowLevelSource.takeAll());
		}
		int taken = todo.size();
		int inferred = 0;
		List<ITriple<S, P, O>> derived = new ArrayList<ITriple<S, P, O>>();
		while (!todo.isEmpty()) {
			ITriple<S, P, O> t = todo.poll();
			for (IRule<S, P, O> rule : this.rules) {
				rule.infer(source, t.s(), t.p(), t.o(), derived);
			}
			// written only after the rules ran, so no rule reads an index that changes under it
			for (ITriple<S, P, O> d : derived) {
				if (target.index(d.s(), d.p(), d.o())) {
					todo.add(d);
					inferred++;
				}
			}
			derived.clear();
		}
		log.debug("rules ran on " + taken + " triples, inferred " + inferred);
	}
}
