/*
 * Splits a string into tokens by handing it to IntegerRangeIndex.split with a separator range
 * index. The callback copies each reported token span into a list and ignores separator spans. The
 * list then becomes the SplitResult. main runs the same split on a sample string and prints both
 * tokens and separators, which shows how a given index divides text.
 */
package de.dalsano.textsearch.tokenize;

import com.google.gwt.regexp.shared.SplitResult;

import de.dalsano.texthtml.text.Unicodes;

import java.util.ArrayList;
import java.util.List;

import org.zallalix.index.IIntegerRangeIndex;
import org.zallalix.index.impl.IntegerRangeIndex;

public class RangeBasedTokenizer implements ITokenizer {

	/**
	 * Range index passed to the split call as the separator ranges; it is supplied by the caller
	 * and never reassigned.
	 */
	private final IIntegerRangeIndex separators;

	public RangeBasedTokenizer(IIntegerRangeIndex separators) {
		this.separators = separators;
	}

	@Override
	synchronized public SplitResult split(final String term) {

		assert term != null;

		final List<String> resultList = new ArrayList<>();

		// The split covers the whole string, from index 0 to its length.
		IntegerRangeIndex.split(term, 0, term.length(), this.separators,
				new IntegerRangeIndex.ISplitHandler() {

					@Override
					public void onToken(int startInclusive, int endExclusive) {
						String token = term.substring(startInclusive, endExclusive);
						resultList.add(token);
					}

					@Override
					public void onSeparator(int startInclusive, int endExclusive) {
						// skip
					}

					@Override
					public void onDone() {
						// nothing to do
					}
				});

		String[] result = resultList.toArray(new String[resultList.size()]);
		return new SplitResult(result);
	}

	public static void main(String[] args) {
		String s = "Hello World--this is a 123ä+test";
		IntegerRangeIndex.split(s, 0, s.length(), Unicodes.unicodeSeparator_or_mixed,
				new IntegerRangeIndex.ISplitHandler() {

					@Override
					public void onToken(int startInclusive, int endExclusive) {
						System.out.println("token '" + s.substring(startInclusive, endExclusive)
								+ "'");
					}

					@Override
					public void onSeparator(int startInclusive, int endExclusive) {
						System.out
								.println("sep '" + s.substring(startInclusive, endExclusive) + "'");
					}

					@Override
					public void onDone() {
						// do nothing
					}

				});
	}
}
