/*
 * Deprecated model that builds its own predicate index (pindex) and an object-to-predicate index
 * from a base item set, and runs rule inference over the pindex's inferred view.
 * ensureInferenceIsComputed rebuilds all of it: it clears both indexes and the low-level buffer,
 * then replays every base triple through index. After that it runs pindex inference, then the rule
 * engine, and finally marks the state computed. Reads go through ensureInference, which may skip
 * that rebuild when a configuration flag allows dirty inference. The pindex and the rule engine
 * share one low-level buffer, the pindex writing into it and the engine reading from it, and
 * isReallyComputed reports on that buffer.
 */
package de.dalsano.mybase.model.inference.impl.xy;

import de.dalsano.cds.CdsIdT;
import de.dalsano.cds.CdsRules;
import de.dalsano.cmodel.fact.CSymbol;
import de.dalsano.cmodel.fact.impl.mem.MemorySymbolSet;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.index.IItemSetManagedIndex;
import de.dalsano.itemset.index.IItemSetTripleIndex;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.itemset.index.IndexState;
import de.dalsano.mybase.ConfParamsMyBase;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.inference.IInfModel;
import de.dalsano.triplerules.IRuleEngine;
import de.dalsano.triplerules.TripleSetWithDirtyFlag;
import de.dalsano.triplerules.impl.RuleEngine;
import de.dalsano.tupleinf.InfLayerRead;

import java.util.HashSet;
import java.util.Iterator;

import org.zallalix.annotations.IgnoreMemoryConsumption;
import org.zallalix.base.Base;
import org.zallalix.base.IHasLabel;
import org.zallalix.base.XId;
import org.zallalix.common.NanoClock;
import org.zallalix.core.util.ConfigUtils;
import org.zallalix.env.Env;
import org.zallalix.index.Factory;
import org.zallalix.index.ITripleIndex;
import org.zallalix.index.impl.SerializableMapSetIndex;
import org.zallalix.index.impl.SmallEntrySetFactory;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.Constraint;
import org.zallalix.index.query.ITriple;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

@Deprecated
public class InfModelXy_OLD implements IInfModel, IHasLabel, IItemSetManagedIndex,
		IItemSetTripleIndex, ITripleIndex<XId, XId, XId> {

	/**
	 * Delegates to the index state, and when that reports a recompute it also rebuilds inference.
	 */
	public boolean ensureIsComputed(IndexManager.IIndexProgress indexProgress) {
		boolean reComputed = this.indexState.ensureIsComputed(indexProgress);
		if (reComputed) {
			ensureInferenceIsComputed();
		}
		return reComputed;
	}

	/**
	 * Looks only at the index state; the low-level buffer is checked separately by
	 * isReallyComputed.
	 */
	public boolean isComputed() {
		return this.indexState.isComputed();
	}

	private static final Logger log = LoggerFactory.getLogger(InfModelXy_OLD.class);

	@IgnoreMemoryConsumption
	IItemSet baseItemSet;

	private transient CdsIdT<XId> cds;

	/**
	 * Keyed by object with predicates as values, as index(o, p) in index shows.
	 */
	SerializableMapSetIndex<XId, XId> index_op;

	PIndex_OLD<XId> pindex;

	/**
	 * Unlike InfModelXy, this uses the variant that leaves out the transitive axiomatic rules.
	 */
	public static void addCdsRules(IRuleEngine<XId, XId, XId> ruleEngine,
			IoProgressReporter iop) {

		CdsRules<XId> cdsRules = new CdsRules<XId>(CDS.ID_MAPPER);
		cdsRules.addAxiomaticRulesForCDS_exceptTransitives(ruleEngine);

		iop.getClock().stopAndStart("infmodel-builtin-rules");
	}

	private final Object INF_LOCK = new Object();

	private final TripleSetWithDirtyFlag<XId, XId, XId> lowLevelInferenceBuffer;

	public transient RuleEngine<XId, XId, XId> ruleEngine;

	private final MemorySymbolSet symbolSet;

	private final XId id;

	private final IndexState indexState;

	public InfModelXy_OLD(XId baseId, IItemSet baseItemSet, IndexManager indexManager) {

		log.debug("boot InfModel");

		// For example, a baseId printing as "abc" yields "_abc-inf".
		this.id = Base.toId("_" + baseId + "-inf");

		this.indexState = indexManager.register(this, this.id, "Computer Assisted Thinking Index");
		// A non-empty base means the indexes are behind it, so the first read forces a rebuild.
		if (!baseItemSet.isEmpty()) {
			this.indexState.markAsDirty();
		}
		this.baseItemSet = baseItemSet;
		this.symbolSet = new MemorySymbolSet(baseItemSet.getId());

		// Both index_op and pindex are built in concurrent mode.
		boolean concurrent = true;

		this.index_op = new SerializableMapSetIndex<XId, XId>(
				(Factory) new SmallEntrySetFactory(true), concurrent);

		this.lowLevelInferenceBuffer = new TripleSetWithDirtyFlag<XId, XId, XId>(
				new HashSet<ITriple<XId, XId, XId>>(), false);

		this.cds = new CdsIdT<XId>(CDS.ID_MAPPER);
		this.pindex = new PIndex_OLD<XId>(this.cds, concurrent);
		this.pindex.setLowLevelTripleInferenceTarget(this.lowLevelInferenceBuffer);

		this.ruleEngine = new RuleEngine<XId, XId, XId>();

		this.ruleEngine.setLowLevelTripleInferenceSource(this.lowLevelInferenceBuffer);
		InfModelXy_OLD.addCdsRules(this.ruleEngine, IoProgressReporter.createOnLogInfo(log));
	}

	public void addSymbol(CSymbol symbol) {
		this.symbolSet.addSymbol(symbol);
	}

	@Override
	public synchronized void clear() {
		// Clears derived indexes and the buffer, then marks dirty; the base item set is left
		// untouched.
		this.index_op.clear();
		this.pindex.clear();
		this.lowLevelInferenceBuffer.clear();
		this.indexState.markAsDirty();
	}

	public boolean contains(Constraint<XId> c1, Constraint<XId> c2, Constraint<XId> c3) {

		ensureInference();

		return getTriples(c1, c2, c3).hasNext();
	}

	@Override
	public boolean contains(XId s, XId p, XId o) {
		ensureInference();
		return getTriples(s, p, o).hasNext();
	}

	public String dump() {
		log.info(toString());
		return "";
	}

	private void ensureInference() {
		this.indexState.ensureIsComputed(null);
		// The index state may be computed while the buffer still holds uninferred triples, so this
		// check looks at the buffer.
		if (!isReallyComputed()) {

			synchronized (this.INF_LOCK) {

				// The flag is read under INF_LOCK, and when it is true the method returns and
				// leaves results stale.
				boolean useDirtyInf = ConfigUtils.isTrue(Env.get().conf(), ConfParamsMyBase.USE_DIRTY_INFERENCE);
				if (useDirtyInf) {
					log.debug("Skipping inference, although dirty");
					return;
				}
			}
			// Outside the INF_LOCK, as the rebuild takes this object's lock.
			ensureInferenceIsComputed();
		}
	}

	public XId getId() {
		return this.id;
	}

	public String getLabel() {
		return "Computer Assisted Thinking Index";
	}

	@Override
	public IRuleEngine<XId, XId, XId> getRuleEngine() {
		return this.ruleEngine;
	}

	public String getStats() {
		// Counts are taken by iterating the whole base and both index_op views, so the cost grows
		// with their size.
		return "base.tripleIndex="
				+ Iterators.count(this.baseItemSet.getTripleIndex().getTriples((XId) null, null, null))
				+ " dirty?" + !this.indexState.isComputed() + " index_op.keys="
				+ Iterators.count(this.index_op.keyIterator()) + " .values="
				+ Iterators.count(this.index_op.values()) + " PIndex=" + this.pindex.size();
	}

	public CSymbol getSymbolById(XId symbolId) {
		ensureIsComputed(null);
		return this.symbolSet.getSymbolById(symbolId);
	}

	public Iterator<CSymbol> getSymbols() {
		ensureIsComputed(null);

		return this.symbolSet.getSymbols();
	}

	public Iterator<ITriple<XId, XId, XId>> getTriples(Constraint<XId> c1, Constraint<XId> c2,
			Constraint<XId> c3) {

		ensureInference();

		return getTriples(c1.getExpected(), c2.getExpected(), c3.getExpected());
	}

	@Override
	public synchronized Iterator<ITriple<XId, XId, XId>> getTriples(XId s, XId p, XId o) {

		ensureInference();
		return this.pindex.query(s, p, o);
	}

	@Override
	public synchronized boolean ensureInferenceIsComputed() {

		// Brings the index state up first, before the derived structures are cleared.
		ensureIsComputed(null);

		log.info("Running reCompute");
		NanoClock clock = new NanoClock();
		clock.start();

		// clear
		this.pindex.clear();
		this.index_op.clear();
		// The state stays dirty during the rebuild until markAsComputed runs after rule inference.
		this.indexState.markAsDirty();
		// dirty flag and inferred triples
		this.lowLevelInferenceBuffer.clear();
		// isReallyComputed reads this buffer, so resetting it here decides whether index runs
		// incremental inference for each triple replayed below.
		this.lowLevelInferenceBuffer.markAsComputed();

		clock.stopAndStart("clear");

		// fill the index & pindex
		ITripleIndex<XId, XId, XId> baseTripleIndex = this.baseItemSet.getTripleIndex();
		// Null subject, predicate and object act as wildcards, so every base triple is replayed
		// through onTripleAdd.
		Iterator<ITriple<XId, XId, XId>> tripleIt = baseTripleIndex.getTriples((XId) null, null, null);
		while (tripleIt.hasNext()) {
			ITriple<XId, XId, XId> triple = tripleIt.next();
			onTripleAdd(triple.s(), triple.p(), triple.o());
		}

		clock.stopAndStart("build index_op & pindex");

		// Pindex inference runs before the rules, because the rule engine reads and writes the
		// pindex's inferred view.
		this.pindex.inferAll();
		clock.stopAndStart("infer-pindex");

		this.ruleEngine.inferAll(this.pindex.asMapSetIndex_infd(), this.pindex.asMapSetIndex_infd());
		clock.stopAndStart("infer-rules");

		this.indexState.markAsComputed();

		log.info("Done reCompute. Stats = " + clock.getStats());

		return true;

	}

	/**
	 * @return true if inference results are up to date
	 */
	public boolean isReallyComputed() {
		// A null buffer counts as up to date.
		if (this.lowLevelInferenceBuffer == null) {
			return true;
		}
		return this.lowLevelInferenceBuffer.isAllInferred();
	}

	@Override
	public boolean isEmpty() {
		ensureIsComputed(null);

		// Answers from the base item set, not from the inferred indexes.
		return this.baseItemSet.getTripleIndex().isEmpty();
	}

	/**
	 * @param symbol
	 *            the symbol to remove
	 */
	public void removeSymbol(CSymbol symbol) {
		this.symbolSet.removeSymbol(symbol);
	}

	public void removeSymbol(XId symbolId) {
		this.symbolSet.removeSymbol(symbolId);
	}

	public void searchAndReplaceInStringValues(String search, String replace) {
		this.symbolSet.searchAndReplaceInStringValues(search, replace);
	}

	/**
	 * Replacing the base does not mark the index dirty.
	 */
	public void setBaseItemSet(IItemSet baseItemSet) {
		this.baseItemSet = baseItemSet;
	}

	public int size() {
		ensureIsComputed(null);
		return this.pindex.size();
	}

	public String toDebugString() {
		ensureIsComputed(null);
		return this.symbolSet.toDebugString();
	}

	@Override
	public synchronized String toString() {

		ensureInference();

		StringBuilder b = new StringBuilder();

		b.append("========= BaseModel ========= \n");
		b.append(this.baseItemSet.getTripleIndex().toString()).append("\n");

		b.append("========= InfModel  ========= \n");
		b.append("IsDirty? " + !this.indexState.isComputed() + "\n");

		b.append("====== index_p ======\n");
		b.append(this.pindex.toString()).append("\n");
		return b.toString();

	}

	public synchronized void onTripleAdd(XId s, XId p, XId o) {

		index(s, p, o);
	}

	public synchronized void onTripleRemove(XId s, XId p, XId o) {
		deIndex(s, p, o);
	}

	@Override
	public synchronized boolean index(XId s, XId p, XId o) {

		/* update indexes */
		boolean changes = this.index_op.index(o, p);
		// Short-circuits: if index_op gained the (o, p) pair, pindex.contains is not evaluated.
		// Otherwise changes is true only when pindex did not already hold the triple.
		changes = changes || !this.pindex.contains(s, p, o);

		// The pindex is updated even when nothing changed, since the bail-out check comes after.
		this.pindex.index(s, p, o);

		if (!changes) {
			// bail out
			return false;
		}

		// Incremental inference runs only when no low-level triples are pending; otherwise a later
		// rebuild covers this triple.
		if (isReallyComputed()) {
			// run incremental inference right now
			ITripleIndex<XId, XId, XId> infdView = this.pindex.asMapSetIndex_infd();

			this.ruleEngine.inferIncrementalFromTriple(infdView, s, p, o, infdView);

		}

		return true;
	}

	@Override
	public synchronized boolean deIndex(XId s, XId p, XId o) {
		// The (o, p) pair is removed from index_op only if the pindex actually held the triple and
		// holds no other stated triple (x, p, o).
		boolean b = this.pindex.deIndex(s, p, o);
		if (b == false) {
			return false;
		}
		// Looks for any base-layer subject x with (x, p, o) still in the pindex for p.
		if (!this.pindex.get(p).query_aX_project_X(PIndex_OLD.toConstraint(o), InfLayerRead.Base).hasNext()) {
			this.index_op.deIndex(o, p);
		}
		return true;
	}

	public Iterator<XId> getObjects_XXX() {
		return null;
	}

	@Override
	public Iterator<XId> getObjects_SPX(XId s, XId p) {
		return null;
	}

	public Iterator<XId> getPredicates_XXX() {
		return null;
	}

	@Override
	public Iterator<XId> getPredicates_SXX(XId s) {
		return null;
	}

	@Override
	public Iterator<XId> getPredicates_SXO(XId s, XId o) {
		return null;
	}

	public Iterator<XId> getSubjects_XXX() {
		return null;
	}

	@Override
	public Iterator<XId> getSubjects_XPO(XId p, XId o) {
		return null;
	}

	@Override
	public ITripleIndex<XId, XId, XId> getBaseTripleIndex() {
		return null;
	}

}
