/*
 * Sorts matches whose value's indexing content starts with the prefix, ignoring case, ahead of all
 * others; inside each group every pair compares as equal, so a stable sort keeps their earlier
 * order.
 */
package de.dalsano.textsearch.compare;

import de.dalsano.textsearch.Match;
import de.dalsano.textsearch.spi.IContentResolver;

import java.util.Comparator;

/**
 * Prioritize prefix matches
 * 
 * @param <V>
 */
public class PrefixMatchFirstComparator<V> implements Comparator<Match<V>> {
	
	private final String prefix;
	private final IContentResolver<V> contentResolver;
	
	public PrefixMatchFirstComparator(IContentResolver<V> contentResolver, String prefix) {
		this.contentResolver = contentResolver;
		this.prefix = prefix;
	}
	
	@Override
	public int compare(Match<V> a, Match<V> b) {
		// Both content and prefix are lowercased on each call: with prefix "Ber", "Berlin" against
		// "Bonn" gives -1.
		boolean matchA = this.contentResolver.getContentAsStringForTextIndexing(a.getValue())
				.toLowerCase().startsWith(this.prefix.toLowerCase());
		boolean matchB = this.contentResolver.getContentAsStringForTextIndexing(b.getValue())
				.toLowerCase().startsWith(this.prefix.toLowerCase());
		if(matchA) {
			if(matchB) {
				return 0;
			} else {
				return -1;
			}
		} else {
			if(matchB) {
				return 1;
			} else {
				return 0;
			}
		}
	}
}
