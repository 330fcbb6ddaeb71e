/*
 * Splits text on a regular expression that is compiled once in the constructor and reused for each
 * split call.
 */
package de.dalsano.textsearch.tokenize;

import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.regexp.shared.SplitResult;

/**
 * Split text with {@link RegExp#split} using regular expressions.
 */
public class RegexTokenizer implements ITokenizer {

	private final RegExp splitRegex;

	public RegexTokenizer(String splitRegex) {
		super();
		this.splitRegex = RegExp.compile(splitRegex);
	}

	@Override
	synchronized public SplitResult split(String term) {
		assert term != null;
		// The pieces between matches are returned and the matches themselves are dropped.
		return this.splitRegex.split(term);
	}

}
