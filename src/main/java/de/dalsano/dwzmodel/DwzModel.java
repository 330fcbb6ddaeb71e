package de.dalsano.dwzmodel;

import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSource;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.kfacet.impl.wiki.WikiFacet;
import de.dalsano.kfacet.impl.wiki.WikiItem;
import de.dalsano.kfacet.impl.wiki.spi.IEntity2Href;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.Labeler;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.names.IdManager;
import de.dalsano.texthtml.text.EncTool;
import de.dalsano.textsearch.Match;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.env.Env;
import org.zallalix.index.iterator.IFilter;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Static helpers over the booted model of {@link ModuleManager}: links, ids, sorting, autocomplete
 * and wiki parsing.
 */
public class DwzModel {

	private static final Logger log = LoggerFactory.getLogger(DwzModel.class);

	/** Number of items {@link #autocompletePrefetchMatches(IFilter)} returns at most */
	private static final int PREFETCH_MAX = 200;

	public static IMyBase getMyBase() {
		return ModuleManager.get().getMyBase();
	}

	public static WikiFacet getWikiFacet() {
		return ModuleManager.get().getWikiFacet();
	}

	/** @return the one configured in {@link IEntity2Href}, null if there is none */
	public static IEntity2Href getEntity2Href() {
		return Env.get().conf().tryToResolve(IEntity2Href.class);
	}

	public static StringBuilder toLink(XId id, ILinkListener.LinkCause cause) {
		return toLink(id, cause.name());
	}

	/**
	 * @return a link to the item with its label; the css classes are the cause, the given ones and
	 *         "missing" if there is no such item
	 */
	public static StringBuilder toLink(XId id, String linkCauseName, String... cssClasses) {
		IItem item = getMyBase().itemSet().getItemById(id);
		StringBuilder b = new StringBuilder("<a class='").append(EncTool.htmlText(linkCauseName));
		for (String css : cssClasses) {
			b.append(' ').append(EncTool.htmlText(css));
		}
		if (item == null) {
			b.append(" missing");
		}
		IEntity2Href entity2Href = getEntity2Href();
		if (entity2Href != null) {
			b.append("' href='").append(EncTool.htmlText(entity2Href.getViewItemUrl(id)));
		}
		return b.append("'>").append(EncTool.htmlText(item == null ? IdManager.toLabel(id) : Labeler.toLabel(item)))
				.append("</a>");
	}

	/**
	 * @return a link if id is an item, else the id as text
	 */
	public static StringBuilder toLink_Value(XId id, String linkCauseName) {
		if (getMyBase().itemSet().getItemById(id) != null) {
			return toLink(id, linkCauseName);
		}
		return new StringBuilder("<span class='").append(EncTool.htmlText(linkCauseName)).append(" value'>")
				.append(EncTool.htmlText(IdManager.toLabel(id))).append("</span>");
	}

	/**
	 * @throws IllegalArgumentException if idStr is no valid id
	 */
	public static XId toRawId(String idStr) {
		return Base.toId(idStr);
	}

	/** Sorts the ids in place by the display string of their items, then by id */
	public static void sortByContent(List<XId> ids) {
		List<XId> sorted = ItemSets.sortByItemContent(getMyBase().itemSet(), new ArrayList<XId>(ids).iterator());
		ids.clear();
		ids.addAll(sorted);
	}

	/**
	 * @param optionalPreferredFilter if not null, only items it matches
	 * @return up to {@link #PREFETCH_MAX} items, each with the words of its label as matched strings
	 */
	public static Set<Match<XId>> autocompletePrefetchMatches(IFilter<XId> optionalPreferredFilter) {
		Set<Match<XId>> matches = new LinkedHashSet<Match<XId>>();
		Iterator<IItem> it = getMyBase().itemSet().items();
		while (it.hasNext() && matches.size() < PREFETCH_MAX) {
			IItem item = it.next();
			if (optionalPreferredFilter != null && !optionalPreferredFilter.matches(item.getId())) {
				continue;
			}
			Match<XId> match = new Match<XId>(item.getId(), 1);
			for (String word : Labeler.toLabel(item).toLowerCase().split("\\s+")) {
				if (word.length() > 0) {
					match.getMatchedStrings().add(word);
				}
			}
			matches.add(match);
		}
		return matches;
	}

	/**
	 * @param optionalFilter if not null, the items it matches come first
	 * @return matches for existing items only
	 */
	public static List<Match<XId>> autocompleteMatches(String prefix, int maxResults, IFilter<XId> optionalFilter) {
		final IMyBase myBase = getMyBase();
		IFilter<XId> isItem = new IFilter<XId>() {
			@Override
			public boolean matches(XId id) {
				return myBase.itemSet().getItemById(id) != null;
			}
		};
		List<Match<XId>> matches = myBase.searchEngine().searchItemsAutocomplete(prefix, maxResults, isItem, null);
		if (optionalFilter == null) {
			return matches;
		}
		List<Match<XId>> preferred = new ArrayList<Match<XId>>();
		List<Match<XId>> others = new ArrayList<Match<XId>>();
		for (Match<XId> match : matches) {
			(optionalFilter.matches(match.getValue()) ? preferred : others).add(match);
		}
		preferred.addAll(others);
		return preferred;
	}

	/**
	 * Parses the wiki text of every item of the source and updates its manual and auto links. An
	 * item that fails is logged and skipped.
	 */
	public static void parseWikiContent(IItemSource source, IMyBase myBase, IoProgressReporter iop) {
		long count = source.itemCount();
		iop.reportProgress("Parsing the wiki text of " + count + " items");
		IEntity2Href entity2Href = getEntity2Href();
		Iterator<IItem> it = source.items();
		long done = 0;
		long failed = 0;
		while (it.hasNext()) {
			IItem item = it.next();
			try {
				WikiFacet.parseToHtmlWithSideEffects(myBase, entity2Href, item, WikiItem.getWikiSource(item), true, true, false);
			} catch (RuntimeException e) {
				log.warn("Could not parse the wiki text of " + item, e);
				failed++;
			}
			done++;
			if (done % 100 == 0) {
				iop.reportProgress("Parsed " + done + " of " + count + " items");
			}
		}
		iop.reportProgress("Parsed the wiki text of " + done + " items, " + failed + " failed");
	}

}
