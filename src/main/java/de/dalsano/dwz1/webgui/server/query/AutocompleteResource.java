/*
 * Answers autocomplete requests with a JSON array built from matches returned by the model, both
 * for a given prefix and for the prefetch set. Either entry point first turns an optional filter
 * name into a result filter with toFilter, then hands its matches to writeToJson. writeToJson
 * looks up each matched item twice: once to count display strings and once to write entries. Each
 * entry carries the id, a display value that gets the id appended when its text appears more than
 * once, and the matched tokens.
 */
package de.dalsano.dwz1.webgui.server.query;

import com.valtevex.common.server.util.DebugMode;

import de.dalsano.dwzmodel.DwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.itemset.IItem;
import de.dalsano.json.JON;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.search.SearchEngines;
import de.dalsano.texthtml.text.Unicodes;
import de.dalsano.textsearch.Match;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.zallalix.base.XId;
import org.zallalix.index.impl.CountingMap;
import org.zallalix.index.iterator.IFilter;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.IRestlessContext;

public class AutocompleteResource {

	private static final Logger log = LoggerFactory.getLogger(AutocompleteResource.class);

	public static void autocompletePrefetch(final IRestlessContext ctx, final HttpServletResponse response,
			final String optionalPreferredFilterName) throws IOException {

		final IFilter<XId> optionalPreferredFilter = toFilter(optionalPreferredFilterName);

		final Set<Match<XId>> matches = DwzModel.autocompletePrefetchMatches(optionalPreferredFilter);
		writeToJson(matches, ctx.getResponse());
	}

	private static IFilter<XId> toFilter(final String optionalFilterName) {
		// find preferred filter
		IFilter<XId> optionalPreferredFilter = null;
		// A null or empty name means no preferred filter, and null is returned; any other name
		// must be an exact ResultFilter constant, because valueOf throws for unknown names and
		// nothing here catches it.
		if (optionalFilterName != null && !optionalFilterName.equals("")) {
			// find ResultFilter enum values which have an equal name
			IMyBase myBase = ModuleManager.get().getMyBase();
			SearchEngines.ResultFilter rf = SearchEngines.ResultFilter.valueOf(optionalFilterName);
			optionalPreferredFilter = SearchEngines.toFilter(myBase.tripleStats(), rf);
		}
		return optionalPreferredFilter;
	}

	/**
	 * @param ctx
	 * @param prefix
	 * @param maxResults
	 * @param optionalPreferredFilterName
	 *            of {@link SearchEngines.ResultFilter} - prefer search results in that range
	 * @throws IOException
	 */
	public static void autocomplete(final IRestlessContext ctx, final String prefix, final int maxResults,
			final String optionalPreferredFilterName) throws IOException {

		// A null prefix is answered with an empty JSON array without asking the model.
		if (prefix == null) {
			writeToJson(Collections.EMPTY_LIST, ctx.getResponse());
			return;
		}

		// find preferred filter
		IFilter<XId> optionalFilter = toFilter(optionalPreferredFilterName);

		final List<Match<XId>> matches = DwzModel.autocompleteMatches(prefix, maxResults, optionalFilter);
		writeToJson(matches, ctx.getResponse());

	}

	/**
	 * Display strings are counted in a first pass so the second pass can tell duplicates apart.
	 * For example, two matched items both shown as "Paris" are written as "Paris (id1)" and "Paris
	 * (id2)", while a single "Rome" stays as it is.
	 */
	private static void writeToJson(final Collection<Match<XId>> matches, final HttpServletResponse res)
			throws IOException {
		final ServletOutputStream out = res.getOutputStream();
		final OutputStreamWriter w = new OutputStreamWriter(out, Unicodes.UTF8);
		CountingMap<String> contentCount = new CountingMap<String>();
		// count display strings
		for (Match<XId> match : matches) {
			XId id = match.getValue();
			IItem item = ModuleManager.get().getMyBase().itemSet().getItemById(id);
			// An unknown id is left out; the other matches are still written.
			if (item == null) {
				// An id with no item is logged and skipped, so it neither counts towards
				// duplicates nor appears in the output.
				log.warn("Item '" + id + "' was null");
				continue;
			}
			String content = item.getDisplayString();
			contentCount.index(content);
		}
		// write json
		final JON jon = JON.create().setTypeAsArray();
		for (Match<XId> match : matches) {
			XId id = match.getValue();
			IItem item = ModuleManager.get().getMyBase().itemSet().getItemById(id);
			// The same missing items are skipped again here, without a second warning.
			if (item == null) {
				continue;
			}
			final JON entry = jon.createChildValue();
			entry.putString("xid", id.toString());
			String content = item.getDisplayString();
			if (contentCount.getCount(content) > 1) {
				content += " (" + id + ")";
			}
			// In debug mode each value also shows the match's q score.
			if (DebugMode.isOn()) {
				content += " [q=" + match.q() + "]";
			}
			entry.putString("value", content);
			// The tokens field holds the strings that made this item match.
			entry.goTo("tokens").add(match.getMatchedStrings());
		}
		final boolean niceFormat = false;
		// Output is compact JSON, and the writer and stream are closed afterwards, which ends the
		// response body.
		w.write(jon.toJson(niceFormat));
		w.flush();
		w.close();
		out.close();
	}
}
