/*
 * Plain in-memory store for triple statistics: the getters hand out the very maps the object
 * holds, so callers update the counts in place, and the triple total changes only through
 * setNumberOfTriples.
 */
package de.dalsano.mybase.model.itemset;

import de.dalsano.mybase.model.api.ITripleStats;

import java.util.HashMap;
import java.util.Map;

import org.zallalix.base.XId;

/**
 * Holds the counts that TripleStatsAdapter maintains.
 */
public class TripleStats implements ITripleStats {

	private final Map<XId, Integer> propertyChangeCounts = new HashMap<XId, Integer>();

	private final Map<XId, Integer> relationUsageCounts = new HashMap<XId, Integer>();

	/**
	 * Starts at 0 until a caller sets it.
	 */
	private long numberOfTriples = 0;

	@Override
	public void close() {
		// holds no resources
	}

	@Override
	public long numberOfTriples() {
		return this.numberOfTriples;
	}

	@Override
	public Map<XId, Integer> propertyChangeCounts() {
		return this.propertyChangeCounts;
	}

	@Override
	public Map<XId, Integer> relationUsageCounts() {
		return this.relationUsageCounts;
	}

	@Override
	public void setNumberOfTriples(long count) {
		this.numberOfTriples = count;
	}

}
