package org.zallalix.index;

import java.util.Set;

/**
 * Collection helpers.
 */
public class CollectionUtils {
	
	/**
	 * @return true if both sets hold the same elements; two nulls are equal
	 */
	public static boolean equalSets(Set<?> a, Set<?> b) {
		if(a == null || b == null)
			return a == b;
		return a.size() == b.size() && a.containsAll(b);
	}
	
}
