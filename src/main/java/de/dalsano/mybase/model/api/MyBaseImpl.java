/*
 * Builds and wires one in-memory knowledge base. The index manager is created without an item set,
 * the inference model is built on it, and that model's base triple index is used to create the
 * item set, which is then handed back to the manager. All the indexes below are built against that
 * same manager: search engine, name index, content indexes, triple statistics and the SPARQL
 * wrapper. createForTest reuses or installs an event bus and default ids in the environment
 * config, builds an instance, switches the manager to updating and recomputes its indexes. Each
 * phase is timed on the progress reporter's clock.
 */
package de.dalsano.mybase.model.api;

import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.SimpleEventBus;

import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.itemset.impl.zallalix.ItemSetXy;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.inference.IInfModel;
import de.dalsano.mybase.model.inference.impl.xy.InfModelXy;
import de.dalsano.mybase.model.itemset.ContentResolverAdapter;
import de.dalsano.mybase.model.itemset.TripleStats;
import de.dalsano.mybase.model.names.NameIndex;
import de.dalsano.mybase.model.search.ItemContentIndex;
import de.dalsano.mybase.model.search.PropertyContentIndex;
import de.dalsano.mybase.model.search.SearchEngine;
import de.dalsano.textsearch.spi.IContentResolver;
import de.dalsano.textsearch.text.TextIndex;
import de.dalsano.triplerules.IRuleEngine;

import org.zallalix.annotations.IgnoreMemoryConsumption;
import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.conf.IConfig;
import org.zallalix.core.model.XModel;
import org.zallalix.env.Env;
import org.zallalix.index.ITripleIndex;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

public class MyBaseImpl implements IMyBase {

	private static final Logger log = LoggerFactory.getLogger(MyBaseImpl.class);

	/**
	 * Config keys are filled only when absent, so a repo id or model id set earlier is kept. The
	 * event bus passed to the constructor is either the one found in config or a new one that is
	 * registered there first.
	 */
	public static IMyBase createForTest(IoProgressReporter iop) {

		IConfig conf = Env.get().conf();
		EventBus eventBus = conf.tryToResolve(EventBus.class);
		if (eventBus == null) {
			eventBus = createEventBus();
			conf.setInstance(EventBus.class, eventBus);
		}
		iop.getClock().stopAndStart("mybase-eventbus");

		if (conf.tryToGet("mybase-repoId") == null) {
			conf.set("mybase-repoId", Base.toId("test-repo"));
		}
		if (conf.tryToGet("mainModelId") == null) {
			conf.set("mainModelId", Base.toId("test-model"));
		}

		IMyBase myBase = new MyBaseImpl(eventBus, iop);
		iop.getClock().stopAndStart("mybase-itemset-wrap");

		// The manager is put into updating mode before reCompute runs over its registered indexes.
		// Those include the triple statistics adapter and the Sesame wrapper, which register
		// themselves during construction.
		myBase.indexManager().setUpdating(true);
		iop.getClock().stopAndStart("mybase-startIndexes");
		myBase.indexManager().reCompute(iop);
		iop.getClock().stopAndStart("mybase-computeIndexes");
		iop.reportStats();

		return myBase;
	}

	/**
	 * Writes the built-in items and then the CDS axioms into the same item set returned by
	 * itemSet(), timing each step separately.
	 */
	@Override
	public void addBuiltInsToItemSet(IoProgressReporter iop) {

		/* CDS is always included */

		log.info("Adding built-in CDS items");
		ItemSets.addBuiltinItems(itemSet());
		iop.getClock().stopAndStart("built-in-items-and-relations");

		log.info("Adding built-in CDS axioms");
		ItemSets.addCdsAxioms(itemSet());
		iop.getClock().stopAndStart("infmodel-builtin-axioms");

	}

	/**
	 * @return a new event bus
	 */
	public static EventBus createEventBus() {
		return new SimpleEventBus();
	}

	/**
	 * Every component field except the item set and the two content indexes is transient; all are
	 * assigned in the constructor.
	 */
	private final transient ContentResolverAdapter contentResolver;

	private final transient EventBus eventBus;

	private final transient IndexManager indexManagerMyBase;

	private final transient InfModelXy infModel;
	private final IItemSet itemSet;

	/**
	 * NameIndex is excluded from memory-consumption accounting by this annotation.
	 */
	@IgnoreMemoryConsumption
	private transient NameIndex nameIndex;

	private transient SearchEngine searchEngine;

	private transient SesameWrapper sesameWrapper;

	private transient TripleStatsAdapter tripleStatsAdapter;

	/** indexes */
	private final ItemContentIndex itemContentIndex;
	private final PropertyContentIndex propertyContentIndex;

	public MyBaseImpl(EventBus eventBus, IoProgressReporter iop) {
		this.eventBus = eventBus;
		iop.getClock().stopAndStart("mybase-create");

		// The manager starts without an item set because the item set needs the inference model's
		// triple index, and the inference model needs this manager. setItemSet below closes that
		// loop.
		this.indexManagerMyBase = IndexManager.createWithoutItemSet("MyBaseImpl-external");

		this.infModel = InfModelXy.create(this.indexManagerMyBase);

		ITripleIndex<XId, XId, XId> baseTripleIndex = this.infModel.getBaseTripleIndex();

		this.itemSet = new ItemSetXy(eventBus, baseTripleIndex);
		this.indexManagerMyBase.setItemSet(this.itemSet);
		// Checks the inference model's index state right after the item set is attached, before
		// any other index is created.
		this.indexManagerMyBase.getIndexState(this.infModel).assertIs_computed_updating(null, false);

		this.contentResolver = new ContentResolverAdapter(this.itemSet);

		// One TripleStats object is shared: the adapter writes counts into it and the search
		// engine receives the very same instance.
		ITripleStats tripleStatsState = new TripleStats();

		this.tripleStatsAdapter = new TripleStatsAdapter(this.indexManagerMyBase, tripleStatsState);
		this.searchEngine = new SearchEngine(contentResolver(), tripleStatsState, this.itemSet);

		// The item-content text bucket is shared by the name index and the item content index, so
		// both work on one text index.
		TextIndex<XId> itemContentTextIndex = this.searchEngine.getOrCreateBucket(SearchEngine.BUCKET_ITEMCONTENT);
		this.nameIndex = new NameIndex(this.indexManagerMyBase, itemContentTextIndex);
		this.itemContentIndex = new ItemContentIndex(this.indexManagerMyBase, itemContentTextIndex, this.eventBus);
		this.propertyContentIndex = new PropertyContentIndex(this.indexManagerMyBase,
		        this.searchEngine.getTextIndexBucket(SearchEngine.BUCKET_PROPERTYCONTENT), this.eventBus);

		// The wrapper registers itself with the same index manager, so reCompute and
		// clearAndMarkAsComputed reach it too.
		this.sesameWrapper = SesameWrapper.create(eventBus, this.indexManagerMyBase);

		iop.getClock().stopAndStart("mybase-create-done");
	}

	@Override
	public ItemContentIndex itemContentIndex() {
		return this.itemContentIndex;
	}

	/**
	 * @return the property content index
	 */
	@Override
	public PropertyContentIndex propertyContentIndex() {
		return this.propertyContentIndex;
	}

	/**
	 * Resets the indexes through the manager first and then empties the item set itself.
	 */
	@Override
	public void clear() {
		this.indexManagerMyBase.clearAndMarkAsComputed();
		this.itemSet.clear();
	}

	@Override
	public synchronized IContentResolver<XId> contentResolver() {
		return this.contentResolver;
	}

	@Override
	public EventBus eventBus() {
		return this.eventBus;
	}

	public SesameWrapper getSesameWrapper() {
		return this.sesameWrapper;
	}

	@Override
	public XModel getXModel() {
		// Both the model and tripleIndex() below are taken from the item set rather than held
		// here.
		return this.itemSet.getXModel();
	}

	@Override
	public IInfModel infModel() {
		return this.infModel;
	}

	@Override
	public IItemSet itemSet() {
		return this.itemSet;
	}

	@Override
	public NameIndex nameIndex() {
		return this.nameIndex;
	}

	@Override
	public IRuleEngine<XId, XId, XId> ruleEngine() {
		// The rule engine is owned by the inference model; nothing is cached in this class.
		return this.infModel.getRuleEngine();
	}

	@Override
	public SearchEngine searchEngine() {
		return this.searchEngine;
	}

	@Override
	public ITripleIndex<XId, XId, XId> tripleIndex() {
		return this.itemSet.getTripleIndex();
	}

	@Override
	public ITripleStats tripleStats() {
		return this.tripleStatsAdapter;
	}

	@Override
	public IndexManager indexManager() {
		return this.indexManagerMyBase;
	}

}
