/*
 * Generates prefixes and substrings of a string, iterates over a SplitResult, collects or prints
 * the values from Match iterators, and sums string lengths. The methods are independent and share
 * no state.
 */
package de.dalsano.textsearch.util;

import com.google.common.base.Function;
import com.google.gwt.regexp.shared.SplitResult;

import de.dalsano.textsearch.Match;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public class TextIndexTool {

	/**
	 * @param t the string to generate prefixes for
	 * @return a list of prefixes of t
	 */
	public static List<String> generatePrefixes(String t, int minimalPrefixLength,
			int maximalPrefixLength) {

		List<String> result = new LinkedList<String>();

		// A string shorter than the minimum yields no prefixes at all, whereas generateSubstrings
		// keeps the whole string in that case.
		if (t.length() < minimalPrefixLength) {
			return result;
		}

		final int maxPrefixLen = Math.min(t.length(), maximalPrefixLength);

		// Lengths run from the minimum up to the smaller of the string length and the maximum,
		// with both ends included. For "search" with 2 and 4 this gives "se", "sea" and "sear". If
		// the maximum is below the minimum, the list stays empty.
		for (int i = minimalPrefixLength; i <= maxPrefixLen; i++) {
			String subString = t.substring(0, i);
			result.add(subString);
		}
		return result;
	}

	/**
	 * @return a set of substrings of token
	 */
	public static Set<String> generateSubstrings(String token, int minimalSubStringLength,
			int maximalSubstringLength) {

		Set<String> result = new HashSet<String>();

		if (token.length() < minimalSubStringLength) {
			// accept the whole term, even if shorter
			result.add(token);
			return result;
		}

		final int maxSubStringLen = Math.min(token.length(), maximalSubstringLength);
		for (int subStringLen = minimalSubStringLength; subStringLen <= maxSubStringLen; subStringLen++) {
			// This is the number of start positions for the current length. For "abcd" and length
			// 2 it is 3, giving "ab", "bc" and "cd"; length 3 adds "abc" and "bcd". Repeated
			// substrings, such as "a" twice in "aa", collapse into one entry in the set.
			final int slicesMax = token.length() - subStringLen + 1;
			for (int i = 0; i < slicesMax; i++) {
				String subString = token.substring(i, i + subStringLen);
				result.add(subString);
			}
		}
		return result;
	}

	// ////////////////////////////////////////////////////////
	// search helpers
	// ////////////////////////////////////////////////////////

	public static class SplitResultIterator implements Iterator<String> {

		private final SplitResult data;
		private int cursor = 0;

		public SplitResultIterator(SplitResult data) {
			this.data = data;
		}

		@Override
		public boolean hasNext() {
			// Iteration ends once the cursor reaches the number of pieces; the cursor only ever
			// moves forward.
			return cursor < data.length();
		}

		@Override
		public String next() {
			if (hasNext()) {
				return data.get(cursor++);
			}
			throw new NoSuchElementException();
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

	}

	/**
	 * A Function that ignores its input and always returns null.
	 */
	public static final Function<String, Void> DO_NOTHING = new Function<String, Void>() {
		@Override
		public Void apply(String input) {
			return null;
		}
	};

	/**
	 * @return a set of the values contained in the matches
	 */
	public static <V> Set<V> toSet(Iterator<Match<V>> matches) {

		Set<V> resSet = new HashSet<V>();
		while (matches.hasNext()) {
			Match<V> match = matches.next();
			// Matches with equal values collapse into a single set entry.
			resSet.add(match.getValue());
		}

		return resSet;
	}

	/**
	 * Dump matches to stdout
	 */
	public static <T> void dump(Iterator<Match<T>> searchResult) {
		System.out.println("Match Iterator:");
		while (searchResult.hasNext()) {
			Match<T> match = searchResult.next();
			System.out.println("Found val='" + match.getValue() + "' q=" + match.q() + " matched="
					+ match);
		}
	}

	public static int sumOfStringLengths(Collection<String> stringSet) {
		int i = 0;
		for (String s : stringSet)
			i += s.length();
		return i;
	}

}
