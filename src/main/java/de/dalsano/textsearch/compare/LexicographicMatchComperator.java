/*
 * Orders matches only by the indexing content of their values, ignoring quality and matched
 * strings, and passes the two strings to TextTool.compare with the flag false; compare_static
 * gives the same order without needing an instance.
 */
package de.dalsano.textsearch.compare;

import de.dalsano.texthtml.text.TextTool;
import de.dalsano.textsearch.Match;
import de.dalsano.textsearch.spi.IContentResolver;

import java.util.Comparator;

/**
 * Alphabetical order of the content strings of the matched values, compared
 * via {@link TextTool#compare(String, String, boolean)}.
 * 
 * @param <V>
 */
public class LexicographicMatchComperator<V> implements Comparator<Match<V>> {
	
	private final IContentResolver<V> contentResolver;
	
	public LexicographicMatchComperator(IContentResolver<V> contentResolver) {
		this.contentResolver = contentResolver;
	}
	
	@Override
	public int compare(Match<V> a, Match<V> b) {
		return compare_static(a, b, this.contentResolver);
	}
	
	public static <T> int compare_static(Match<T> a, Match<T> b,
			IContentResolver<T> contentResolver) {
		
		// The resolver is asked for content on every comparison, so a sort of n matches calls it
		// about n log n times.
		String aContent = contentResolver.getContentAsStringForTextIndexing(a.getValue());
		String bContent = contentResolver.getContentAsStringForTextIndexing(b.getValue());
		
		return TextTool.compare(aContent, bContent, false);
	}
}
