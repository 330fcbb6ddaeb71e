package de.dalsano.textsearch.compare;

import de.dalsano.textsearch.Match;

import java.util.Comparator;

/**
 * Sort by quality, highest quality first
 * 
 * @param <V>
 */
public class QualityMatchComparator<V> implements Comparator<Match<V>> {
	
	@Override
	public int compare(Match<V> a, Match<V> b) {
		// Descending by q. Both qualities must be set, else q() asserts.
		return (int)Math.signum(b.q() - a.q());
	}
	
}
