package de.dalsano.textsearch.compare;

import de.dalsano.textsearch.Match;

import java.util.Comparator;

import org.zallalix.index.iterator.IFilter;

/**
 * Optional sorting that puts matches whose value passes the filter first. Without
 * a filter all matches are equal.
 * 
 * @param <V> Value
 */
public class OptionalFilterComparator<V> implements Comparator<Match<V>> {
	
	private final IFilter<V> filter;
	
	public OptionalFilterComparator(IFilter<V> filter) {
		this.filter = filter;
	}
	
	@Override
	public int compare(Match<V> a, Match<V> b) {
		return compare_static(a, b, this.filter);
	}
	
	public static <T> int compare_static(Match<T> a, Match<T> b, IFilter<T> filter) {
		
		// With no filter every pair is equal, so a stable sort keeps the prior order.
		if(filter == null)
			return 0;
		
		boolean preferA = filter.matches(a.getValue());
		boolean preferB = filter.matches(b.getValue());
		
		// Values that pass the filter sort before those that fail. Ties return 0 and are left to a
		// secondary comparator.
		if(preferA) {
			if(preferB) {
				return 0;
			} else {
				return -1;
			}
		} else {
			if(preferB) {
				return 1;
			} else {
				return 0;
			}
		}
	}
	
}
