/*
 * Orders matches by descending length of their values' indexing content, so longer texts come
 * first, and equal lengths compare as equal.
 */
package de.dalsano.textsearch.compare;

import de.dalsano.textsearch.Match;
import de.dalsano.textsearch.spi.IContentResolver;

import java.util.Comparator;

public class LongestFirstMatchComperator<V> implements Comparator<Match<V>> {
	
	private final IContentResolver<V> contentResolver;
	
	public LongestFirstMatchComperator(IContentResolver<V> contentResolver) {
		this.contentResolver = contentResolver;
	}
	
	@Override
	public int compare(Match<V> a, Match<V> b) {
		return compare_static(a, b, this.contentResolver);
	}
	
	public static <T> int compare_static(Match<T> a, Match<T> b,
			IContentResolver<T> contentResolver) {
		
		String aContent = contentResolver.getContentAsStringForTextIndexing(a.getValue());
		String bContent = contentResolver.getContentAsStringForTextIndexing(b.getValue());
		
		// The operands are reversed to put the longer first: lengths a=7, b=3 give 3 - 7 = -4, so
		// a sorts first. Lengths are never negative, so the subtraction cannot overflow.
		return bContent.length() - aContent.length();
	}
	
}
