package de.dalsano.mybase.model.api;

import java.util.Map;

import org.zallalix.base.XId;

/**
 * Usage counts of the triples of an item set.
 */
public interface ITripleStats {

	/** Releases what the statistics hold; they are not used afterwards. */
	void close();

	long numberOfTriples();

	/** @return number of properties per property key */
	Map<XId, Integer> propertyChangeCounts();

	/** @return number of triples per relation; declared relations without use count 0 */
	Map<XId, Integer> relationUsageCounts();

	void setNumberOfTriples(long count);

}
