/*
 * Keeps asserted and inferred triples in a two-layer triple core and fills the inferred layer with
 * a rule engine loaded with the CDS axiomatic rules. The constructor registers with the index
 * manager and hooks an anonymous sink into the triple core that forwards base additions and
 * removals. It also installs a dirty-tracking triple set as the engine's low-level inference
 * source. Reads such as contains, getTriples, size and toDebugString call ensureIsComputed first,
 * which rebuilds the inferred layer whenever the index state is not computed or the dirty set
 * reports pending inference. An added base triple triggers incremental inference only while the
 * state is updating and computed, while a removal just marks the index dirty for a later full
 * rebuild.
 */
package de.dalsano.mybase.model.inference.impl.xy;

import de.dalsano.cds.CdsIdT;
import de.dalsano.cds.CdsRules;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.itemset.index.IndexState;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.inference.IInfModel;
import de.dalsano.mybase.model.inference.impl.twolayer.TwoLayer_TripleCore;
import de.dalsano.triplerules.IRuleEngine;
import de.dalsano.triplerules.TripleSetWithDirtyFlag;
import de.dalsano.triplerules.impl.RuleEngine;
import de.dalsano.tupleinf.InfLayerRead;
import de.dalsano.tupleinf.InfLayerWrite;

import java.util.HashSet;
import java.util.Iterator;

import org.zallalix.base.IHasLabel;
import org.zallalix.base.XId;
import org.zallalix.common.NanoClock;
import org.zallalix.core.XX;
import org.zallalix.index.IRemovableTripleSink;
import org.zallalix.index.ITripleIndex;
import org.zallalix.index.query.Constraint;
import org.zallalix.index.query.ITriple;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Implementation of {@link IInfModel} using {@link RuleEngine} infrastructure
 *
 * via {@link IRuleEngine}.
 */
public class InfModelXy implements IInfModel, IHasLabel {

	/**
	 * Adds the CDS axiomatic rules, including transitive ones, to the given engine, then records
	 * the elapsed time under a label on the reporter's clock.
	 */
	public static void addCdsRules(IRuleEngine<XId, XId, XId> ruleEngine, IoProgressReporter iop) {

		CdsRules<XId> cdsRules = new CdsRules<XId>(CDS.ID_MAPPER);
		cdsRules.addAxiomaticRulesForCDS(ruleEngine);

		iop.getClock().stopAndStart("infmodel-builtin-rules");
	}

	/**
	 * Creates the model under a fixed id made from "_infModel", with a fresh CdsIdT built on the
	 * shared id mapper.
	 */
	public static InfModelXy create(IndexManager myBaseIndexManager) {
		CdsIdT<XId> cds = new CdsIdT<XId>(CDS.ID_MAPPER);
		XId id = XX.toId("_infModel");
		return new InfModelXy(id, myBaseIndexManager, cds);
	}

	private static final Logger log = LoggerFactory.getLogger(InfModelXy.class);

	/**
	 * Guards the clear, reinfer and mark-computed sequence in recomputeInfLayer; it is a separate
	 * monitor from the one used by the synchronized methods.
	 */
	private final Object INF_LOCK = new Object();

	private transient RuleEngine<XId, XId, XId> ruleEngine;

	private final TwoLayer_TripleCore<XId> tripleCore;

	private IRemovableTripleSink<XId, XId, XId> tripleEventListener;

	private final XId id;

	private final IndexState indexState;

	public InfModelXy(XId id, IndexManager myBaseIndexManager, CdsIdT<XId> cds) {

		log.debug("boot InfModel");

		this.id = id;

		// The triple core calls this sink, and its boolean result tells whether the model handled
		// the change.
		this.tripleEventListener = new IRemovableTripleSink<XId, XId, XId>() {

			@Override
			public boolean deIndex(XId s, XId p, XId o) {
				return InfModelXy.this.onAfterRemoveBaseTriple(s, p, o);
			}

			@Override
			public boolean index(XId s, XId p, XId o) {
				return InfModelXy.this.onAfterAddBaseTriple(s, p, o);
			}
		};

		// A freshly registered state is expected to be neither computed nor updating, so the first
		// read triggers a full recompute.
		this.indexState = myBaseIndexManager.register(this, getId(),
				"Computer Assisted Thinking Index");
		assert !this.indexState.isComputed();
		assert !this.indexState.isUpdating();

		// The listener must exist before this point, since the core keeps it for its add and
		// remove events.
		this.tripleCore = new TwoLayer_TripleCore<XId>(cds, this.tripleEventListener);

		// create inference infrastructure
		RuleEngine<XId, XId, XId> ruleEngine = new RuleEngine<XId, XId, XId>();
		// This call also creates dirtyTripleSet, which clear, isComputed and recomputeInfLayer
		// use, so it must run before any of them.
		setRuleEngine(ruleEngine);

		InfModelXy.addCdsRules(ruleEngine, IoProgressReporter.createOnLogInfo(log));
	}

	public boolean contains(Constraint<XId> c1, Constraint<XId> c2, Constraint<XId> c3) {

		ensureIsComputed(null);

		return getTriples(c1, c2, c3).hasNext();
	}

	@Override
	public boolean contains(XId s, XId p, XId o) {
		ensureIsComputed(null);
		return getTriples(s, p, o).hasNext();
	}

	public String dump() {
		log.info(toDebugString());
		return "";
	}

	public String dump(InfLayerRead infLayer) {
		log.info(this.tripleCore.toDebugString(infLayer));
		return "";
	}

	@Override
	public ITripleIndex<XId, XId, XId> getBaseTripleIndex() {
		return this.tripleCore.asBaseTripleIndex();
	}

	public XId getId() {
		return this.id;
	}

	public String getLabel() {
		return "Computer Assisted Thinking Index";
	}

	/**
	 * @return the index for asserted and inferred triples
	 */
	public ITripleIndex<XId, XId, XId> getReadBothWriteInfdTripleIndex() {
		return this.tripleCore.asReadBothWriteInfdTripleIndex();
	}

	@Override
	public IRuleEngine<XId, XId, XId> getRuleEngine() {
		return this.ruleEngine;
	}

	public String getStats() {
		return "dirty?" + !this.indexState.isComputed() + " tripleCore="
				+ this.tripleCore.size();
	}

	/**
	 * Each constraint is reduced to its expected value.
	 */
	public Iterator<ITriple<XId, XId, XId>> getTriples(Constraint<XId> c1, Constraint<XId> c2,
			Constraint<XId> c3) {
		ensureIsComputed(null);

		// Only each constraint's expected value reaches the index, so any wildcard behaviour comes
		// from what getExpected returns.
		return getTriples(c1.getExpected(), c2.getExpected(), c3.getExpected());
	}

	@Override
	public synchronized Iterator<ITriple<XId, XId, XId>> getTriples(XId s, XId p, XId o) {
		ensureIsComputed(null);
		return this.tripleCore.getTriples(s, p, o, InfLayerRead.Both);
	}

	public boolean isEmpty() {
		// Checks only the inferred layer and triggers no recompute, so a model holding only
		// asserted triples reports empty.
		return isEmpty(InfLayerRead.Infd);
	}

	public boolean isEmpty(InfLayerRead infLayerRead) {
		return this.tripleCore.isEmpty(infLayerRead);
	}

	/**
	 * This is getting registered as a listener to the {@link TwoLayer_TripleCore}
	 *
	 * @param s
	 * @param p
	 * @param o
	 */
	public boolean onAfterAddBaseTriple(XId s, XId p, XId o) {
		if (!this.indexState.isUpdating()) {
			return false;
		}

		// While not computed, a later full rebuild covers this triple anyway, so incremental work
		// is skipped.
		if (!isComputed()) {
			// don't care at this point
			return false;
		}

		ITripleIndex<XId, XId, XId> infdView = getReadBothWriteInfdTripleIndex();

		// The view reads both layers but writes only into the inferred layer, so derived triples
		// never enter the base layer.
		this.ruleEngine.inferIncrementalFromTriple(infdView, s, p, o, infdView);
		return true;
	}

	/**
	 * This is getting registered as a listener to the {@link TwoLayer_TripleCore}
	 *
	 * @param s
	 * @param p
	 * @param o
	 * @return true if we can handle this
	 */
	public boolean onAfterRemoveBaseTriple(XId s, XId p, XId o) {
		// if we aren't updating the indexes, then we aren't up to date and therefore don't care
		if (!this.indexState.isUpdating()) {
			return false;
		}
		// Removing a base triple can invalidate derived triples, and no incremental retraction
		// happens here, so the next ensureIsComputed rebuilds everything.
		this.indexState.markAsDirty();
		return true;
	}

	/**
	 * Rules are not added here; the dirty set is replaced by an empty one flagged false, and the
	 * constructor adds the CDS rules afterwards.
	 */
	public void setRuleEngine(RuleEngine<XId, XId, XId> ruleEngine) {

		this.ruleEngine = ruleEngine;

		// now configure this.ruleEngine
		this.dirtyTripleSet = new TripleSetWithDirtyFlag<XId, XId, XId>(
				new HashSet<ITriple<XId, XId, XId>>(), false);
		this.ruleEngine.setLowLevelTripleInferenceSource(this.dirtyTripleSet);
	}

	public int size() {
		ensureIsComputed(null);
		return this.tripleCore.size();
	}

	public String toDebugString() {
		ensureIsComputed(null);

		StringBuilder b = new StringBuilder();

		b.append("========= InfModel  ========= \n");
		b.append("IndexIsComputed? " + this.indexState.isComputed() + "\n");

		b.append("====== tripleCore ======\n");
		b.append(this.tripleCore.toDebugString(InfLayerRead.Both)).append("\n");
		return b.toString();

	}

	@Override
	public synchronized String toString() {
		return toDebugString();
	}

	public synchronized void clear() {

		// Drops only derived state; base triples stay, and the next read reinfers from them.
		this.dirtyTripleSet.clear();
		this.tripleCore.clear(InfLayerWrite.Infd);
		this.indexState.markAsDirty();
	}

	/**
	 * Null until setRuleEngine runs; isComputed treats null as having no pending inference.
	 */
	private TripleSetWithDirtyFlag<XId, XId, XId> dirtyTripleSet = null;

	private void recomputeInfLayer() {
		log.info("Running reCompute");
		NanoClock clock = new NanoClock();
		clock.start();

		// lock
		synchronized (this.INF_LOCK) {

			// clear
			this.tripleCore.clear(InfLayerWrite.Infd);

			// clear dirty tracking
			this.dirtyTripleSet.clear();
			this.dirtyTripleSet.markAsComputed();

			clock.stopAndStart("clear");

			ITripleIndex<XId, XId, XId> infdView = getReadBothWriteInfdTripleIndex();

			this.ruleEngine.inferAll(infdView, infdView);
			clock.stopAndStart("infer-rules");

			this.indexState.markAsComputed();

			// Discards anything recorded in the dirty set during inferAll, so isComputed holds
			// once the lock is released.
			if (this.dirtyTripleSet != null) {
				this.dirtyTripleSet.clear();
				this.dirtyTripleSet.markAsComputed();
			}

		}
		// unlock
		log.info("Done reCompute. Stats = " + clock.getStats());
	}

	public boolean isComputed() {
		// Both must hold: the index state says computed and no low-level triples are pending.
		return this.indexState.isComputed()
				&& (this.dirtyTripleSet == null || this.dirtyTripleSet.isAllInferred());
	}

	@Override
	public synchronized boolean ensureInferenceIsComputed() {
		// Returns false when nothing needed doing, and true after a full rebuild.
		if (isComputed()) {
			return false;
		}
		recomputeInfLayer();

		assert isComputed();

		return true;

	}

	public boolean ensureIsComputed(IndexManager.IIndexProgress indexProgress) {
		// Progress reporting brackets the check, and a null progress skips reporting.
		if (indexProgress != null) {
			indexProgress.reportStart(this.indexState);
		}
		boolean changes = ensureInferenceIsComputed();
		if (indexProgress != null) {
			indexProgress.reportDone(this.indexState);
		}
		return changes;
	}

}
