/*
 * Exposes the pages of a HomeWiki text directory as source items and indexes them into an item
 * set. The constructor builds a HomewikiSource from the two configured keys, and init stores the
 * item set and scans the files. start then runs a background thread that re-indexes the built-in
 * pages and calls refresh_sync. refresh_sync makes two passes: the first reads and parses the
 * pages, and the second re-parses them. Progress is written to the source's own item. A volatile
 * serviceState is shared between that thread and stop, which lets a running index end early.
 */
package de.dalsano.ksource.impl.jspwiki;

import com.google.web.bindery.event.shared.EventBus;

import de.dalsano.cmodel.service.ServiceState;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.jspwiki.HomewikiSource;
import de.dalsano.kfacet.impl.wiki.VocabularyFacetWiki;
import de.dalsano.kfacet.impl.wiki.WikiConfig;
import de.dalsano.kfacet.impl.wiki.spi.IEntity2Href;
import de.dalsano.ksource.ISource;
import de.dalsano.ksource.ISourceItem;
import de.dalsano.ksource.KSources;
import de.dalsano.ksource.VocabularySources;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.vocabulary.Vocabulary;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.zallalix.base.XId;
import org.zallalix.base.value.XV;
import org.zallalix.common.NanoClock;
import org.zallalix.conf.IConfig;
import org.zallalix.env.Env;
import org.zallalix.index.iterator.ITransformer;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * IKnowledgeSource for HomeWiki.
 * 
 * If "sync", it can also write-back to the file-system, e.g. update WikiText
 * Facts and persist Wiki Facts when they are
 * {@link #shouldPersistInExternalFile()}.
 */
public class JspWikiSource implements ISource {

	private static final Logger log = LoggerFactory
			.getLogger(JspWikiSource.class);

	public static final String PREFIX = "jspwiki";

	private static final boolean PARALLEL_MODE = false;

	/**
	 * Built once in the constructor; JspWikiSourceItem reaches into it for page text, versions and
	 * timestamps.
	 */
	HomewikiSource homewikiSource;

	/**
	 * Null until init runs. Both the item lookups and the indexing thread started by start read
	 * it, so init must come first.
	 */
	IItemSet itemSet;

	/**
	 * Set only by start; stop uses its liveness to choose between the stopping and stopped states.
	 */
	private Thread indexThread;

	IMyBase myBase;

	IEntity2Href entity2Href;

	public JspWikiSource(IMyBase myBase, IEntity2Href entity2Href) {
		this.myBase = myBase;
		this.entity2Href = entity2Href;
		IConfig conf = Env.get().conf();
		String rootDir = conf.getString(ConfParamsJspWikiSource.wikiTextDir);
		String encoding = conf
				.getString(ConfParamsJspWikiSource.wikiSourceEncoding);
		this.homewikiSource = new HomewikiSource(new File(rootDir), encoding);
	}

	@Override
	public boolean canWrite() {
		return true;
	}

	/**
	 * The assertion compares lower-cased names and runs only with assertions enabled. Each call
	 * returns a new item, with no caching.
	 */
	protected JspWikiSourceItem getPageByNameFromJspWiki(String pageName) {
		assert this.homewikiSource.getPageNameSetLowerCased().contains(
				pageName.toLowerCase()) : "" + pageName.toLowerCase();
		return new JspWikiSourceItem(this, pageName);
	}

	@Override
	public String getPrefix() {
		return VocabularySourceJspWiki._VOC.getNamespace();
	}

	/**
	 * TODO use itemSet.getIdSet() to list available items
	 * 
	 * @param itemId
	 * @return a page with the given id from the wiki
	 */
	protected JspWikiSourceItem getSourceItemById(XId itemId) {
		// Takes the item's display string as the page name, so the id must already be present in
		// the item set.
		IItem item = this.itemSet.getItemById(itemId);
		return new JspWikiSourceItem(this, item
				.getDisplayString());
	}

	public void indexPageWithName(String pageName, IItemSet itemSet)
			throws IOException {
		// readDataToMyBase returns early when the stored last-modified time equals the wiki's.
		getPageByNameFromJspWiki(pageName).readDataToMyBase(itemSet);
	}

	@Override
	public void enableWriteBackMode(IItemSet itemSet, EventBus eventBus) {
	}

	@Override
	public void init(IItemSet itemSet) {
		this.itemSet = itemSet;
		NanoClock clock = new NanoClock();
		clock.start();
		// Scans the wiki files after itemSet is stored; the clock records the scan under the label
		// index-files.
		this.homewikiSource.indexFiles();
		clock.stopAndStart("index-files");
		log.info("Stats = " + clock.getStats());
	}

	@Override
	public Iterator<ISourceItem> iterator() {
		// Lazy mapping: each next call creates a fresh JspWikiSourceItem for the next page name.
		Iterator<String> it = this.homewikiSource.pageNamesCaseSensitiveIterator();
		return Iterators.transform(it, new ITransformer<String, ISourceItem>() {
			@Override
			public JspWikiSourceItem transform(String pageName) {
				return getPageByNameFromJspWiki(pageName);
			}
		});
	}

	@Override
	public void refresh_sync(IItemSet itemSet) throws IOException {
		NanoClock clock = new NanoClock();
		clock.start();
		// The source's own item, which receives the progress text under the index-stats attribute.
		XId sourceId = KSources.getSourceId(this);
		IItem sourceItem = itemSet.getItemById(sourceId);
		assert sourceItem != null;

		clock.stopAndStart("add-metadata");

		log.info("===== pre-indexing");
		Iterator<ISourceItem> it = iterator();
		int count = 0;
		// shouldRun is checked before every page, so a stop request ends the pass after the
		// current page.
		while (it.hasNext() && getServiceState().shouldRun()) {
			ISourceItem si = it.next();
			JspWikiSourceItem jsi = (JspWikiSourceItem) si;
			// Creates manual links only, not auto links. Pages that are neither built in nor
			// selected, and pages already up to date, are skipped inside this call.
			jsi.readDataAndParse(true, false);
			count++;
			// With 250 pages, the stats are written after pages 100, 200 and 250.
			if (count % 100 == 0 || !it.hasNext()) {
				String stats = "Pre-Indexed " + count + " items; last was '"
						+ si.getLocalStringId() + "'";
				sourceItem.setAttribute(
						VocabularySources.ATTRIBUTE_SOURCE_INDEX_STATS,
						XV.toValue(stats));
			}
		}
		clock.stopAndStart("preindex-all-sourceitems");

		log.info("===== full-indexing");
		// Runs only after the first pass is finished. parseAgain re-parses the wiki source already
		// stored on each item, with auto links enabled.
		Iterator<ISourceItem> it1 = iterator();
		int count1 = 0;
		while (it1.hasNext() && getServiceState().shouldRun()) {
			ISourceItem si = it1.next();
			JspWikiSourceItem jsi = (JspWikiSourceItem) si;
			jsi.parseAgain();
			count1++;
			// Reports every 50 items. For example, 120 items give updates at 50, 100 and 120.
			if (count1 % 50 == 0 || !it1.hasNext()) {
				String stats = "Full-Indexed " + count1 + " items; last was '"
						+ si.getLocalStringId() + "'";
				sourceItem.setAttribute(
						VocabularySources.ATTRIBUTE_SOURCE_INDEX_STATS,
						XV.toValue(stats));
			}
		}
		clock.stopAndStart("index-all-sourceitems");
		log.info("done re-indexing source '" + getPrefix() + "'; stats="
				+ clock.getStats());
		// This completes a stop requested during indexing. If the passes end on their own, the
		// state stays as it was.
		if (this.serviceState.shouldStop()) {
			this.serviceState = this.serviceState.goTo(ServiceState.stopped);
		}
	}

	@Override
	public Map<XId, String> shouldPersistInExternalFile() {
		Map<XId, String> map = new HashMap<XId, String>();
		map.put(VocabularyFacetWiki.ATTRIBUTE_WIKITEXT, "txt");
		return map;
	}

	@Override
	public int size() {
		return this.homewikiSource.countPages();
	}

	// implement ISource interface & parallelize indexing -->

	private volatile ServiceState serviceState = ServiceState.initial();

	/**
	 * While the index thread is alive, this only requests stopping; refresh_sync moves the state
	 * to stopped when it ends.
	 */
	@Override
	public void stop() {
		if (this.indexThread != null && this.indexThread.isAlive()) {
			this.serviceState = this.serviceState.goTo(ServiceState.stopping);
		} else {
			this.serviceState = this.serviceState.goTo(ServiceState.stopped);
		}
	}

	@Override
	public void start() {
		if (!getServiceState().mayStart())
			throw new IllegalStateException();

		// The state moves to running before the thread is created, so the loops' shouldRun checks
		// see the new state.
		this.serviceState = this.serviceState.goTo(ServiceState.running);
		this.indexThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Uses the itemSet field set by init. On an IOException it logs a warning and
				// terminates the JVM with status -1.
				try {
					/* re-index the built-in pages first, then all wiki pages */
					refreshBuiltInPages(WikiConfig.builtInPagesList, itemSet);
					refresh_sync(itemSet);
				} catch (IOException e) {
					log.warn("I/O exception in source " + getPrefix(), e);
					System.exit(-1);
				}
			}
		}, getPrefix() + "-refresh");
		// Priority 2 is below the normal priority of 5.
		this.indexThread.setPriority(2);
		this.indexThread.start();
	}

	@Override
	public ServiceState getServiceState() {
		return this.serviceState;
	}

	// <-- implement ISource interface & parallelize indexing

	public void refreshBuiltInPages(Iterable<String> pageNames, IItemSet itemSet)
			throws IOException {
		// The first IOException ends the loop, and the remaining pages are not indexed.
		for (String pageName : pageNames) {
			indexPageWithName(pageName, itemSet);
		}
	}

	@Override
	public void addBuiltIns(IItemSet itemSet) {
		MyBases.addMetadata(itemSet, this);
	}

	public Vocabulary getVocabulary() {
		return VocabularySourceJspWiki._VOC;
	}

	@Override
	public String getLabel() {
		return "JspWiki";
	}

	@Override
	public XId getId() {
		return KSources.getSourceId(this);
	}
}
