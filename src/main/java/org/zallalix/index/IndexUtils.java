package org.zallalix.index;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.Constraint;
import org.zallalix.index.query.KeyEntryTuple;
import org.zallalix.index.query.Wildcard;

/**
 * Helpers on indexes and sets.
 */
public final class IndexUtils {
	
	/**
	 * What was added and removed between two sets.
	 */
	public interface ISetDiff<T> {
		
		Set<T> getAdded();
		
		Set<T> getRemoved();
		
	}
	
	private IndexUtils() {
	}
	
	/**
	 * @return each key that has at least one entry matching the constraint, once
	 */
	public static <K, E> Iterator<K> keyIterator(IMapSetIndex<K, E> index,
			Constraint<E> entryConstraint) {
		return Iterators.distinct(Iterators.transform(
				index.tupleIterator(new Wildcard<K>(), entryConstraint),
				(KeyEntryTuple<K, E> t) -> t.getKey()));
	}
	
	/**
	 * @return added = after - before, removed = before - after
	 */
	public static <T> ISetDiff<T> diff(Set<T> before, Set<T> after) {
		final Set<T> added = new HashSet<T>(after);
		added.removeAll(before);
		final Set<T> removed = new HashSet<T>(before);
		removed.removeAll(after);
		return new ISetDiff<T>() {
			
			@Override
			public Set<T> getAdded() {
				return added;
			}
			
			@Override
			public Set<T> getRemoved() {
				return removed;
			}
		};
	}
	
}
