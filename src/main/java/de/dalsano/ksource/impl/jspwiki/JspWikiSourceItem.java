package de.dalsano.ksource.impl.jspwiki;

import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.itemset.Attributes;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.jspwiki.VersioningFileProvider;
import de.dalsano.kfacet.impl.wiki.WikiConfig;
import de.dalsano.kfacet.impl.wiki.WikiFacet;
import de.dalsano.kfacet.impl.wiki.WikiItem;
import de.dalsano.ksource.ISourceItem;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.names.CanonicalName;
import de.dalsano.mybase.model.names.IdManager;

import java.io.IOException;
import java.util.Set;

import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.base.id.XidCodec;
import org.zallalix.base.value.XV;
import org.zallalix.index.query.Pair;

/**
 * A single page of the JspWiki source, mapped to an {@link IItem}.
 */
public class JspWikiSourceItem implements ISourceItem {

	private static void setJspWikiLastModified(IItem item, long timestamp) {
		item.setAttribute(
				VocabularySourceJspWiki.ATTRIBUTE_JSPWIKI_LASTMODIFIED.id(),
				XV.toValue(timestamp));
	}

	private static void setJspWikiVersion(IItem item, long version) {
		item.setAttribute(
				VocabularySourceJspWiki.ATTRIBUTE_JSPWIKI_VERSION.id(),
				XV.toValue(version));
	}

	/** The name of the page */
	private final String pageName;

	// The JspWikiSource which knows the HomewikiSource
	private final JspWikiSource source;

	/**
	 * @param source
	 * @param pageName the name of the wiki page
	 */
	public JspWikiSourceItem(JspWikiSource source, String pageName) {
		this.source = source;
		this.pageName = pageName;
	}

	/**
	 * TODO rename into "get page from wiki"?
	 */
	private IItem getItem() {
		IChangeData changeData = ChangeDatas.createWithCreationDate_Now(
				"JspWikiSourceItem", getPageName());
		assert getPageName() != null;

		CanonicalName cn = CanonicalName.create(getPageName());
		String canonical = cn.getCanonical(false);
		// The id comes from the canonical form, so page names whose canonical forms are equal
		// share a single item. A link read before the page may have made the one item of its
		// name already; the page takes that item, so that the page and its links meet.
		String pageIdStr = XidCodec.encode(canonical, 80);
		XId pageId = Base.toId("wiki-" + pageIdStr);
		if (source.itemSet.getItemById(pageId) == null) {
			Set<XId> namedIds = MyBases.getItemIdsByName(source.myBase, getPageName());
			if (namedIds.size() == 1) {
				pageId = namedIds.iterator().next();
			}
		}

		IItem item = ItemSets.getOrCreateItemWithStringContent(source.itemSet,
				pageId, getPageName(), changeData);

		// Marks the item as a reference on every call, including when the item already existed.
		item.setIsReference(true);

		return item;
	}

	private Pair<Long, Integer> getLastModifiedDateAndVersionInJspWiki() {
		VersioningFileProvider.VersionedTextFile vtf = source.homewikiSource
				.getVersionedTextFile(getPageName());
		int version = vtf.getCurrentVersionNumber();
		// This is the timestamp of the current version only.
		long timestamp = vtf.timestamp(version);
		return new Pair<Long, Integer>(timestamp, version);
	}

	@Override
	public String getLocalStringId() {
		assert getPageName() != null;
		CanonicalName cn = CanonicalName.create(getPageName());
		return IdManager.normalizeTruncateAndEncodeToId(cn, true).toString();
	}

	/**
	 * The name of the wiki page in HomeWiki
	 */
	String getPageName() {
		return this.pageName;
	}

	private String getWikiSourceFromJspwiki() {
		try {
			return source.homewikiSource.getWikiSource(getPageName());
		} catch (IOException e) {
			// The IOException is wrapped so that callers do not have to declare it.
			throw new RuntimeException(e);
		}

	}

	@Override
	public boolean isUpToDate(IItemSet myBase) {
		// check if up to date: the wiki's time as stored at the last import
		long lastUpdateInMyBase = Attributes.getLongAttribute(getItem(),
				VocabularySourceJspWiki.ATTRIBUTE_JSPWIKI_LASTMODIFIED.id());
		long lastUpdateInJspWiki = getLastModifiedDateAndVersionInJspWiki()
				.getFirst();

		// up-to-date?
		return lastUpdateInJspWiki == lastUpdateInMyBase;
	}

	public void parseAgain() {
		// Re-parses whatever wiki text the item already holds, without reading the file or
		// checking whether the page is selected.
		IItem item = getItem();
		String wikiSource = WikiItem.getWikiSource(item);
		WikiFacet.parseToHtmlWithSideEffects(source.myBase, source.entity2Href, item,
				wikiSource, false, true, false);
	}

	/**
	 * Extract data
	 * 
	 * TODO even if in JspWiki the text changed, it might be that there are
	 * edits in MyBase that must not be overwritten. Implement this properly.
	 */
	void readDataAndParse(boolean createManualLinks, boolean createAutoLinks) {
		// FIXME Set up and maintain metadata: Category, Default, UpdatedItem
		// when? (Extern / Importer / Internals / MetaItems)

		if (!WikiConfig.isBuiltIn(getPageName())
				&& !MaxWikiConfig.isSelected(getPageName())) {
			return; // TODO jspwiki source is not sync'd right now except for
					// built-in pages & MaxWikiConfig.
		}

		if (isUpToDate(source.itemSet)) {
			return;
		}

		String wikiSource = getWikiSourceFromJspwiki();
		IItem item = getItem();

		WikiFacet.setWikiSource(item, wikiSource);

		setTimeAndVersionInMyBase(item);

		WikiFacet.parseToHtmlWithSideEffects(source.myBase, source.entity2Href, item,
				wikiSource, createManualLinks, createAutoLinks, false);
	}

	@Override
	public void readDataToMyBase(IItemSet itemSet) {
		if (isUpToDate(itemSet)) {
			return;
		}

		readDataAndParse(true, true);
	}

	/**
	 * @param item the item to update metadata in
	 */
	private void setTimeAndVersionInMyBase(IItem item) {
		Pair<Long, Integer> dateAndVersionPair = getLastModifiedDateAndVersionInJspWiki();
		setJspWikiLastModified(item, dateAndVersionPair.getFirst());
		setJspWikiVersion(item, dateAndVersionPair.getSecond());
	}

	@Override
	public void writeBackToSource(IItemSet itemSet) throws IOException,
			UnsupportedOperationException {
		IItem item = getItem();
		assert item != null : "" + getPageName();
		assert WikiItem.hasWikiText(item);
		String wikiSource = WikiItem.getWikiSource(item);
		source.homewikiSource.setWikiSource(getPageName(), wikiSource, false);
		// After writing, the wiki's new time and version are read back into the item.
		setTimeAndVersionInMyBase(item);
	}

}
