/*
 * Runs the item search for the query page and hands the matches to the template. The action picks
 * the mode: plain full text, or full text limited to items whose name contains the query. The
 * search runs once, on the first getResults call, and its result is cached. Hits on property
 * values are merged into one match per owning item, in first-seen order.
 */
package de.dalsano.dwz1.webgui.server.query;

import de.dalsano.dwz1.webgui.DwzBaseVelocitySupport;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IProperty;
import de.dalsano.mybase.model.api.MyBaseComponent;
import de.dalsano.mybase.model.search.SearchEngine;
import de.dalsano.textsearch.Match;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zallalix.base.XId;
import org.zallalix.index.iterator.IFilter;
import org.zallalix.restless.IRestlessContext;

/**
 * The item search pages: action "items_fulltext" searches names, wiki texts and property values,
 * "items_subitems" the items whose name contains the query; any other action, or no query, finds
 * nothing.
 */
public class QueryVelocitySupport extends DwzBaseVelocitySupport {

	private final String query;
	private List<Match<XId>> results;

	public static QueryVelocitySupport create(IRestlessContext ctx, String query, String action) {
		QueryVelocitySupport vs = new QueryVelocitySupport(ctx.getRequestIdentifier(), query, action);
		vs.setTitle(query == null ? "Search" : "Search '" + query + "'");
		return vs;
	}

	private QueryVelocitySupport(String requestId, String query, String action) {
		super(ModuleManager.get().getPersonalisation(), ConfParamsDwzModel.MESSAGE_PACKAGES, requestId, "query", action,
				false);
		this.query = query;
	}

	public String getQuery() {
		return this.query;
	}

	/** @return the matches, best first; never null */
	public List<Match<XId>> getResults() {
		// An empty result is cached too, so the template can call this repeatedly without
		// searching again.
		if (this.results == null) {
			this.results = search();
		}
		return this.results;
	}

	private List<Match<XId>> search() {
		boolean subitems = getAction().equals("items_" + QueryResource.Command.subitems.name());
		// A null or blank query, or any action other than the two search ones, returns an empty
		// list without taking the lock.
		if (this.query == null || this.query.trim().isEmpty()
				|| !(subitems || getAction().equals("items_" + QueryResource.Command.fulltext.name()))) {
			return Collections.emptyList();
		}
		ModuleManager.get().locks(MyBaseComponent.SearchEngine).readLock().lock();
		try {
			SearchEngine searchEngine = ModuleManager.get().getMyBase().searchEngine();
			// Only subitems narrows the search with a contains-filter on the query. Full text
			// passes a null filter.
			IFilter<XId> filter = subitems ? searchEngine.createFilterContains(this.query, false) : null;
			// a hit in a property value stands for the item that holds the property, once per item
			IItemSet itemSet = ModuleManager.get().getMyBase().itemSet();
			Map<XId, Match<XId>> byItem = new LinkedHashMap<>();
			for (Match<XId> m : searchEngine.searchMatches(this.query, SearchEngine.MAX_ITEM_RESULTS, filter)) {
				IProperty property = itemSet.getPropertyById(m.getValue());
				// Example: if a hit on property P of item A comes first and a hit on A itself
				// comes later, both map to A. The first creates A's match with its score q, and
				// the later one only adds its matched strings.
				XId itemId = property == null ? m.getValue() : property.getSourceEntityId();
				byItem.computeIfAbsent(itemId, id -> new Match<XId>(id, m.q)).getMatchedStrings().addAll(m.getMatchedStrings());
			}
			return new ArrayList<>(byItem.values());
		} finally {
			ModuleManager.get().locks(MyBaseComponent.SearchEngine).readLock().unlock();
		}
	}

}
