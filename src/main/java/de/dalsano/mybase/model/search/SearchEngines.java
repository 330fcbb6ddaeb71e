package de.dalsano.mybase.model.search;

import de.dalsano.mybase.model.api.ITripleStats;
import de.dalsano.textsearch.Match;
import de.dalsano.textsearch.compare.QualityMatchComparator;
import de.dalsano.textsearch.compare.ShortestFirstMatchComparator;
import de.dalsano.textsearch.spi.IContentResolver;

import java.util.Comparator;
import java.util.Map;

import org.zallalix.base.XId;
import org.zallalix.index.iterator.IFilter;

/**
 * Orders and filters for search results.
 */
public class SearchEngines {

	/**
	 * The kinds of entities a search can prefer; the names are used in request parameters.
	 */
	public enum ResultFilter {
		/** ids used or declared as relations */
		relation,
		/** ids used as property keys */
		property
	}

	/**
	 * @return highest quality first, then shortest content first
	 */
	public static Comparator<Match<XId>> createMatchComparator_quality_short(IContentResolver<XId> contentResolver) {
		return new QualityMatchComparator<XId>().thenComparing(new ShortestFirstMatchComparator<XId>(contentResolver));
	}

	/**
	 * @return a filter matching the ids of the given kind, as the statistics know them
	 */
	public static IFilter<XId> toFilter(final ITripleStats tripleStats, final ResultFilter resultFilter) {
		return new IFilter<XId>() {
			@Override
			public boolean matches(XId id) {
				Map<XId, Integer> counts = resultFilter == ResultFilter.relation ? tripleStats.relationUsageCounts()
				        : tripleStats.propertyChangeCounts();
				return counts.containsKey(id);
			}
		};
	}

}
