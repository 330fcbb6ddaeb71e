package org.zallalix.index.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Counts how often each key was indexed.
 */
public class CountingMap<K> {
	
	private final Map<K, Integer> counts = new HashMap<K, Integer>();
	
	public void index(K key) {
		this.counts.merge(key, 1, Integer::sum);
	}
	
	/**
	 * @return 0 for keys never indexed
	 */
	public int getCount(K key) {
		Integer c = this.counts.get(key);
		return c == null ? 0 : c;
	}
	
	public Set<K> keySet() {
		return this.counts.keySet();
	}
	
}
