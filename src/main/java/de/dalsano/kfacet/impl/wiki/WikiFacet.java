package de.dalsano.kfacet.impl.wiki;

import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.service.ServiceState;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.itemset.impl.Items;
import de.dalsano.kfacet.IFacet;
import de.dalsano.kfacet.KFacets;
import de.dalsano.kfacet.impl.wiki.autolink.AutoLinkSearchEngine;
import de.dalsano.kfacet.impl.wiki.parser.JspWikiDwzParser;
import de.dalsano.kfacet.impl.wiki.spi.IEntity2Href;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.names.CanonicalName;
import de.dalsano.textsearch.spi.IContentResolver;
import de.dalsano.textsearch.text.ITextQuery;
import de.dalsano.textsearch.text.TextIndex;
import de.dalsano.tokenpipe.ParseException;
import de.dalsano.tokenpipe.user.pipe.link.LinkInfo;
import de.dalsano.tokenpipe.user.pipe.link.LinkType;
import de.dalsano.tokenpipe.user.pipe.link.spi.IAutoLinkSearchEngine;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkListener;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkToHtmlTranslator;
import de.dalsano.vocabulary.Vocabulary;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.zallalix.base.XId;
import org.zallalix.base.value.XValue;
import org.zallalix.core.XX;
import org.zallalix.index.IndexUtils;
import org.zallalix.index.iterator.ClosableIterator;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Facet for the wiki text of {@link IItem}s: parsing to HTML, maintaining
 * manual and auto links, and persisting the wiki text.
 */
public class WikiFacet implements IFacet {

	private static final Logger log = LoggerFactory.getLogger(WikiFacet.class);

	public static final String NAME = "wiki";

	/**
	 * Static and synchronized on the class, so only one parse runs at a time across all instances,
	 * and the parser result is read inside the same lock. A null source returns null without
	 * parsing.
	 */
	static synchronized String parseToFragment(JspWikiDwzParser parser, String wikiSource,
			Object parseContext) throws IOException {

		if (wikiSource == null)
			return null;

		Reader r = new StringReader(wikiSource);
		parser.parse(r, parseContext);
		StringBuilder html = parser.getResultHtmlFragment();
		return html.toString();

	}

	/**
	 * If generateHtml is false, don't concern yourself with the return value:
	 * it may not be complete.
	 * 
	 * @param myBase
	 * @param entity2Href
	 * @param item
	 * @param wikiSource
	 * @param createManualLinks if set, update the item's manual link targets
	 * @param createAutoLinks if set, update the item's auto link targets
	 * @param generateHtml
	 * @return the (partial) html rendering of the source or null if an error
	 *         occurred
	 */
	public static String parseToHtmlWithSideEffects(final IMyBase myBase,
			IEntity2Href entity2Href, final IItem item, String wikiSource,
			boolean createManualLinks, boolean createAutoLinks, boolean generateHtml) {

		// The stored link targets are snapshotted before parsing, so the diffs below compare what
		// was stored with what this parse found.
		Set<XId> beforeHasManualLinkTarget = null;
		Set<XId> beforeHasAutoLinkTarget = null;

		if (createManualLinks) {
			beforeHasManualLinkTarget = Iterators.toSet(item
					.getRelatedBy(CDS.INSTANCE.hasManualLinkTarget));
		}
		if (createAutoLinks) {
			beforeHasAutoLinkTarget = Iterators.toSet(item
					.getRelatedBy(CDS.INSTANCE.hasAutoLinkTarget));
		}

		final DiffItemLinkListener itemLinkListener = new DiffItemLinkListener(myBase);

		// Rendering HTML needs links resolved, so manual and auto link finding also run when only
		// generateHtml is set. Found links are written back to the item only for the matching
		// create flag.
		boolean doAutoLinks = createAutoLinks || generateHtml;
		IAutoLinkSearchEngine<LinkInfo, XId> autolinkSearchEngine = doAutoLinks ? createAutoLinkSearchEngine(
				item.getId(), myBase) : null;

		ILinkToHtmlTranslator linkTargetMaker = new WikiLinkToHtmlTranslator(myBase, entity2Href);
		JspWikiDwzParser parser = new JspWikiDwzParser(null, linkTargetMaker, autolinkSearchEngine);
		parser.setGenerateHtml(generateHtml);
		parser.setCreateManualLinks(createManualLinks || generateHtml);
		parser.setFindAutoLinks(createAutoLinks || generateHtml);
		parser.setItemLinkListener(itemLinkListener);

		// The name index is computed before parsing, since link names are resolved through it
		// while the parser reports links.
		if (parser.isFindAutoLinks()) {
			myBase.nameIndex().ensureIsComputed(null);
		}

		String html;
		try {
			// A null source reports no links, so with a create flag set every stored link of that
			// kind is removed.
			html = parseToFragment(parser, wikiSource, item);
		} catch(ParseException e) {
			// faulty wiki source is logged and yields null
			log.warn("Could not parse wiki source for item '" + item + "'", e);
			// After a parse error nothing is written to the item's links.
			return null;
		} catch(IOException e) {
			log.error("Could not parse wiki source for item '" + item + "'", e);
			// IOException is rethrown unchecked, while any other throwable is logged and rethrown
			// unchanged.
			throw new RuntimeException(e);
		} catch(Throwable e) {
			log.error("Could not parse wiki source for item '" + item + "'", e);
			throw e;
		}

		/* synchronize with item */
		IChangeData changeData = ChangeDatas.createWithCreationDate_Now("WikiFact",
				"parseToFragmentAndUpdateLinksInMyBase");

		if (createManualLinks) {
			assert itemLinkListener != null;
			assert beforeHasManualLinkTarget != null;

			IndexUtils.ISetDiff<XId> diff = IndexUtils.diff(beforeHasManualLinkTarget,
					itemLinkListener.hasManualLinkTarget);

			if (log.isDebugEnabled() && !(diff.getAdded().isEmpty() && diff.getRemoved().isEmpty())) {
				log.debug("Manual links: +" + diff.getAdded().size() + " -"
						+ diff.getRemoved().size() + ". Added: " + diff.getAdded() + " Removed: "
						+ diff.getRemoved());
			}
			// Only the difference is written, and targets found again are left untouched. For
			// example, stored {A,B} and found {B,C} removes A and adds C.
			for(XId targetId : diff.getRemoved()) {
				Items.removeManualLinkTarget(item, targetId, changeData);
			}
			for(XId targetId : diff.getAdded()) {
				Items.addManualLinkTarget(item, targetId, changeData);
			}
		}

		if (createAutoLinks) {
			assert itemLinkListener != null;
			assert beforeHasAutoLinkTarget != null;
			IndexUtils.ISetDiff<XId> diff = IndexUtils.diff(beforeHasAutoLinkTarget,
					itemLinkListener.hasAutoLinkTarget);

			if (log.isDebugEnabled() && !(diff.getAdded().isEmpty() && diff.getRemoved().isEmpty())) {
				log.debug("Auto-links: +" + diff.getAdded().size() + " -"
						+ diff.getRemoved().size() + ". Added: " + diff.getAdded() + " Removed: "
						+ diff.getRemoved());
			}

			for(XId targetId : diff.getRemoved()) {
				Items.removeAutoLinkTarget(item, targetId, changeData);
			}

			for(XId targetId : diff.getAdded()) {
				Items.addAutoLinkTarget(item, targetId, changeData);
			}
		}

		return html;
	}

	public static class WikiLinkToHtmlTranslator implements ILinkToHtmlTranslator {

		private final IMyBase myBase;

		private final IEntity2Href item2Href;

		/**
		 * @param myBase used to resolve wiki names to IItems
		 * @param item2Href
		 */
		public WikiLinkToHtmlTranslator(IMyBase myBase, IEntity2Href item2Href) {
			this.myBase = myBase;
			this.item2Href = item2Href;
		}

		@Override
		public String createLink(String linkTargetName, XId linkTargetId, String linkText,
				LinkType linkType, ILinkListener.LinkCause linkCause, boolean createItems,
				boolean generateHtml, String creationSource) {

			assert linkTargetName != null || linkTargetId != null;
			assert linkText != null;
			assert linkType != null;
			assert linkCause != null;

			// A change record is made only when link targets may be created as items.
			IChangeData changeData = createItems ? ChangeDatas.createWithCreationDate_Now(
					"WikiFacet", creationSource) : null;

			return WikiRender.createLinkAsHtml(myBase, linkTargetName, linkTargetId, linkText,
					linkCause, linkType, createItems, generateHtml, creationSource, item2Href,
					changeData).toString();
		}

	}

	private ServiceState serviceState = ServiceState.initial();

	public static IAutoLinkSearchEngine<LinkInfo, XId> createAutoLinkSearchEngine(
			XId sourceItemId, IMyBase myBase) {
		// Auto links are searched in the "itemContent" bucket, while updateAutoLinks queries
		// "wikiText".
		TextIndex<XId> textIndex = myBase.searchEngine().getTextIndexBucket("itemContent");
		IContentResolver<XId> contentResolver = myBase.contentResolver();
		return new AutoLinkSearchEngine<>(sourceItemId, textIndex, contentResolver);
	}

	@Override
	public Map<XId, String> shouldPersistInExternalFile() {
		Map<XId, String> map = new HashMap<XId, String>();
		// The wiki text attribute is persisted as a separate file with the "txt" extension.
		map.put(VocabularyFacetWiki.ATTRIBUTE_WIKITEXT, "txt");
		return map;
	}

	public static class DiffItemLinkListener implements ILinkListener {

		/**
		 * These are sets, so a target linked several times in one source is recorded once.
		 */
		final Set<XId> hasManualLinkTarget = new HashSet<XId>();
		final Set<XId> hasAutoLinkTarget = new HashSet<XId>();
		private final IMyBase myBase;

		/**
		 * @param myBase
		 */
		public DiffItemLinkListener(IMyBase myBase) {
			this.myBase = myBase;
		}

		@Override
		public void onLink(String linkTargetName, XId linkTargetId, String linkText,
				LinkCause linkCause, boolean createItems, Object parseContext) {

			XId targetItemId = null;
			// A link carrying an id is used as is, with no name lookup and no blacklist check.
			if (linkTargetId != null) {
				// the source wiki links directly to an item
				targetItemId = linkTargetId;
			} else {
				// find the matching wiki-named item
				CanonicalName canonicalName = CanonicalName.create(linkTargetName);
				IContentResolver<XId> contentResolver = myBase.contentResolver();
				ClosableIterator<XId> itemIdIt = myBase.nameIndex().searchItemIdsByName(
						canonicalName, contentResolver);
				Set<XId> itemIds = Iterators.toSet(itemIdIt);
				// With no match, a named item is created only if createItems is set, otherwise the
				// link is dropped. More than one match also drops the link.
				if (itemIds.isEmpty()) {
					if (createItems) {
						// the target doesn't (yet) exist
						IChangeData changeData = ChangeDatas.createWithCreationDate_Now("WikiFacte",
								"parseContext:" + parseContext);
						IItem item = MyBases.createNameItem(myBase, linkTargetName, changeData);
						targetItemId = item.getId();

					} else {
						// drop the link
						return;
					}
				} else if (itemIds.size() != 1) {
					// cannot save ambiguous links
					return;
				} else {
					XId itemId = itemIds.iterator().next();

					String content = ItemSets.getContent(myBase.itemSet(), itemId);
					// The blacklist check uses the lowercased content and applies to auto links
					// only; a link written by hand is kept.
					if (linkCause == LinkCause.autolink && content != null
							&& WikiConfig.autoLinkBlackList.contains(content.toLowerCase())) {
						// skip this link as AutoLink Target
						log.debug("Page '" + content + "' is blacklisted for auto-links, skipping");
						return;
					} else {
						// we found a unique matching item
						targetItemId = itemId;
					}
				}
			}

			assert targetItemId != null;
			// Only a cause whose name is exactly "autolink" counts as an auto link. Every other
			// cause is recorded as manual.
			if (linkCause.name().equals("autolink")) {
				hasAutoLinkTarget.add(targetItemId);
			} else {
				hasManualLinkTarget.add(targetItemId);
			}
		}

	}

	/**
	 * Utility method: Use to overwrite the whole wiki source.
	 * 
	 * @param item to write to
	 * @param wikiSource some wiki source markup. Can be null to set text to no
	 *            value.
	 */
	public static void setWikiSource(IItem item, String wikiSource) {
		// This always updates the version, the edit timestamps and the edit count.
		WikiItem.setWikiSource(item, wikiSource, true);
	}

	/**
	 * Replaces a part of the wiki source.
	 * 
	 * @param item
	 * @param wikiSourcePart
	 * @param start position of start index
	 * @param end position of end index or -1 for end
	 * @param targetVersion the assumed current version
	 */
	public void setWikiSourceAndVersion(IItem item, String wikiSourcePart, int start, int end,
			long targetVersion) {
		// targetVersion is used here only to recognize a full overwrite (-1 with range 0 to -1).
		// It is never compared to the stored version.
		if (targetVersion == -1 && start == 0 && end == -1) {
			// Completely overwrite the whole document
			setWikiSource(item, wikiSourcePart);
			return;
		}

		assert start >= 0;
		assert end == -1 || end >= 0;

		@SuppressWarnings("unused")
		long version = WikiItem.getWikiVersion(item);
		// TODO setWikiVersion() after incrementing? Do we need it? Could be
		// used by the modification listeners...

		String currentWikiSource = WikiItem.getWikiSource(item);

		// Keeps [0,start) and [end,length) around the new part. For example, "abcdef" with start
		// 2, end 4 and part "XY" gives "abXYef". With end -1, or end at or beyond the length, it
		// gives "abXY".
		StringBuilder b = new StringBuilder();
		if (start > 0) {
			b.append(currentWikiSource.substring(0, start));
		}
		b.append(wikiSourcePart);
		if (end != -1 && end < currentWikiSource.length()) {
			b.append(currentWikiSource.substring(end));
		}

		String newWikiSource = b.toString();

		// TODO increment and check version
		setWikiSource(item, newWikiSource);
	}

	@Override
	public void stop() {
		serviceState = serviceState.goTo(ServiceState.stopped);
	}

	@Override
	public void start() {
		serviceState = serviceState.goTo(ServiceState.running);
	}

	@Override
	public ServiceState getServiceState() {
		return this.serviceState;
	}

	@Override
	public String getLabel() {
		return NAME;
	}

	@Override
	public Vocabulary getVocabulary() {
		return VocabularyFacetWiki._VOC;
	}

	@Override
	public XId getId() {
		return KFacets.getFacetId(this);
	}

	public static void updateAutoLinks(IMyBase myBase, XId itemId, XValue oldValue, XValue newValue) {
		IItemSet itemSet = myBase.itemSet();

		// Items whose wiki text matches the old content lose their auto link to itemId, and items
		// matching the new content gain one.
		TextIndex<XId> wikiBucket = myBase.searchEngine().getTextIndexBucket("wikiText");

		Set<XId> sxxRemoved = Collections.emptySet();
		Set<XId> sxxAdded = Collections.emptySet();

		if (oldValue != null) {
			// TODO needs test, isWildcard, isPhrase
			ITextQuery<XId> query = wikiBucket.createTextQuery(oldValue.toString(), null, false);
			sxxRemoved = query.executeToSet();
		}

		if (newValue != null) {
			// TODO needs test, isWildcard, isPhrase
			ITextQuery<XId> query = wikiBucket.createTextQuery(newValue.toString(), null, false);
			sxxAdded = query.executeToSet();
		}

		// items matching both values keep their links unchanged
		Set<XId> sxxCommon = new HashSet<XId>(sxxRemoved);
		// For example, old matches {A,B} and new matches {B,C}: A's link is removed, C's is added
		// and B's is kept.
		sxxCommon.retainAll(sxxAdded);
		sxxRemoved.removeAll(sxxCommon);
		sxxAdded.removeAll(sxxCommon);

		IChangeData changeData = ChangeDatas.createWithCreationDate_Now("_system",
				"ItemResource.setStringContent");

		for(XId x : sxxRemoved) {
			Set<IStatement> stmts = itemSet.getStatementsFor(x, CDS.INSTANCE.hasAutoLinkTarget,
					itemId);
			for(IStatement stmt : stmts) {
				// Every auto link statement from x to itemId is deleted, duplicates included.
				itemSet.deleteStatement(stmt.getId(), changeData);
			}
		}

		for(XId x : sxxAdded) {
			// Each added link gets a fresh statement id, with x as subject and itemId as object.
			XId stmtId = XX.createUniqueId();
			itemSet.createAndAddStatement(stmtId, x, CDS.INSTANCE.hasAutoLinkTarget, itemId,
					changeData);
		}

	}

}
