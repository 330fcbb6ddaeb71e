package org.zallalix.index.impl;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

import org.zallalix.index.IIntegerRangeIndex;

/**
 * A set of integer ranges (e.g. Unicode code points), kept as disjoint intervals.
 */
public class IntegerRangeIndex implements IIntegerRangeIndex, Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Receives the runs of a split text, in order.
	 */
	public interface ISplitHandler {
		
		void onToken(int startInclusive, int endExclusive);
		
		void onSeparator(int startInclusive, int endExclusive);
		
		void onDone();
		
	}
	
	/** interval start -> end, both inclusive */
	private final TreeMap<Integer, Integer> intervals = new TreeMap<Integer, Integer>();
	
	/**
	 * Adds the range [from, to], merging it with overlapping or adjacent ranges.
	 */
	public void index(int from, int to) {
		Map.Entry<Integer, Integer> before = this.intervals.floorEntry(from);
		if(before != null && before.getValue() >= from - 1) {
			from = before.getKey();
			to = Math.max(to, before.getValue());
		}
		Map.Entry<Integer, Integer> next;
		while((next = this.intervals.ceilingEntry(from)) != null && next.getKey() <= to + 1) {
			to = Math.max(to, next.getValue());
			this.intervals.remove(next.getKey());
		}
		this.intervals.put(from, to);
	}
	
	@Override
	public boolean isInInterval(int i) {
		Map.Entry<Integer, Integer> e = this.intervals.floorEntry(i);
		return e != null && i <= e.getValue();
	}
	
	/**
	 * Walks s from start to end (exclusive) by code point and reports each maximal run of
	 * separator code points and of other (token) code points, then onDone.
	 */
	public static void split(String s, int start, int end, IIntegerRangeIndex separators,
			ISplitHandler handler) {
		int runStart = start;
		boolean runIsSeparator = false;
		for(int i = start; i < end;) {
			int cp = s.codePointAt(i);
			boolean sep = separators.isInInterval(cp);
			if(i > runStart && sep != runIsSeparator) {
				fire(handler, runIsSeparator, runStart, i);
				runStart = i;
			}
			runIsSeparator = sep;
			i += Character.charCount(cp);
		}
		if(end > runStart)
			fire(handler, runIsSeparator, runStart, end);
		handler.onDone();
	}
	
	private static void fire(ISplitHandler handler, boolean separator, int start, int end) {
		if(separator)
			handler.onSeparator(start, end);
		else
			handler.onToken(start, end);
	}
	
}
