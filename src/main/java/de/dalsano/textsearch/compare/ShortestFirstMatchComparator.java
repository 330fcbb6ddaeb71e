/*
 * Orders matches by ascending length of their values' indexing content; a null content from the
 * resolver is logged as a warning and sorted after every non-null content.
 */
package de.dalsano.textsearch.compare;

import de.dalsano.textsearch.Match;
import de.dalsano.textsearch.spi.IContentResolver;

import java.util.Comparator;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Sort by content length, shortest first. Matches without content go last.
 * 
 * @param <V> type of the value
 */
public class ShortestFirstMatchComparator<V> implements Comparator<Match<V>> {
	
	private final IContentResolver<V> contentResolver;
	
	public ShortestFirstMatchComparator(IContentResolver<V> contentResolver) {
		this.contentResolver = contentResolver;
	}
	
	@Override
	public int compare(Match<V> a, Match<V> b) {
		return compare_static(a, b, this.contentResolver);
	}
	
	private static final Logger log = LoggerFactory.getLogger(ShortestFirstMatchComparator.class);
	
	public static <T> int compare_static(Match<T> a, Match<T> b,
			IContentResolver<T> contentResolver) {
		
		String aContent = contentResolver.getContentAsStringForTextIndexing(a.getValue());
		String bContent = contentResolver.getContentAsStringForTextIndexing(b.getValue());
		
		// Each null side is logged on its own, so one comparison of two null contents writes two
		// warnings.
		if(aContent == null) {
			log.warn("No content for match A " + a);
		}
		if(bContent == null) {
			log.warn("No content for match B " + b);
		}
		// Nulls go last: null against "abc" gives 1, "abc" against null gives -1, two nulls give
		// 0.
		if(aContent == null) {
			if(bContent == null)
				return 0; // both null -> equal
			return 1; // A null -> BA
		}
		if(bContent == null)
			return -1; // B null -> AB
		// Lengths 3 and 7 give -4, so the shorter a sorts first.
		return aContent.length() - bContent.length();
		
	}
}
