package org.zallalix.index;

/**
 * A set of integer ranges, e.g. Unicode code points.
 */
public interface IIntegerRangeIndex {
	
	boolean isInInterval(int i);
	
}
