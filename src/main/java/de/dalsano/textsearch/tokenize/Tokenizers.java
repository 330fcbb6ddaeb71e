/*
 * Holds shared tokenizer instances that can be chained: a phrase splits into words, a word into
 * tokens on separator ranges, and a token into camel-case and digit fragments. The combined
 * word-or-phrase tokenizer runs the token split first, then runs the fragment split on each token.
 * It keeps each distinct fragment once, in the order it was first seen. tokenizeToIterator wraps
 * any tokenizer's result as a string iterator.
 */
package de.dalsano.textsearch.tokenize;

import com.google.common.collect.Lists;
import com.google.gwt.regexp.shared.SplitResult;

import de.dalsano.texthtml.text.CamelCase;
import de.dalsano.texthtml.text.Unicodes;
import de.dalsano.textsearch.util.TextIndexTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Tokenizers {

	public static final ITokenizer SPACE = new RegexTokenizer("[ ]");

	static String PHRASE2WORDREGEX = "[ \\r\\n\\t]+";

	final static String WORD2TOKENSREGEX = "[ _,:;!?'@*/\"\\-\\.\\(\\)\\{\\}\\\\\\n\\r\\t&#+<=>~$%|§]+";

	/**
	 * Split a word or a phrase into fragments, splitting on all tokens AND
	 * camelcase tokens.
	 */
	public final static ITokenizer WORD_OR_PHRASE_2_FRAGMENT_TOKENIZER__RANGEBASED = new ITokenizer() {

		@Override
		public synchronized SplitResult split(final String word) {
			assert word != null;
			List<String> fragments = new ArrayList<String>();
			// This field is declared further down, but it is read only when split runs, after
			// class initialization, so the order of the declarations does not matter here.
			SplitResult tokenSplit = WORD_2_TOKEN_TOKENIZER__RANGEBASED.split(word);
			for (int i = 0; i < tokenSplit.length(); i++) {
				String token = tokenSplit.get(i);

				SplitResult fragmentSplit = TOKEN_2_FRAGMENT_TOKENIZER.split(token);
				for (int j = 0; j < fragmentSplit.length(); j++) {
					// Deduplication spans all tokens, so a fragment produced by two tokens appears
					// once, at its first position; contains makes this a linear scan per fragment.
					if (!fragments.contains(fragmentSplit.get(j))) {
						fragments.add(fragmentSplit.get(j));
					}
				}
			}
			return new SplitResult(Lists.newArrayList(fragments).toArray(
					new String[fragments.size()]));
		}
	};

	/**
	 * Split a phrase into words, which are sequences of tokens
	 */
	public final static ITokenizer PHRASE_2_WORD_TOKENIZER__RANGEBASED = //
	new RangeBasedTokenizer(Unicodes.unicodePureSeparator);

	/**
	 * Split a word into tokens
	 */
	public final static ITokenizer WORD_2_TOKEN_TOKENIZER__RANGEBASED = new RangeBasedTokenizer(
			Unicodes.unicodeSeparator_or_mixed);

	/**
	 * Split a token into CamelCaseFragments
	 */
	public final static ITokenizer TOKEN_2_FRAGMENT_TOKENIZER = new ITokenizer() {

		@Override
		synchronized public SplitResult split(final String token) {
			List<String> fragments = new ArrayList<String>();
			String[] tokenFragments = CamelCase.splitCamelCaseAndDigits(token);
			for (int j = 0; j < tokenFragments.length; j++) {
				// Keeps only the first occurrence of a repeated fragment within this token and
				// preserves the fragment order.
				if (!fragments.contains(tokenFragments[j])) {
					fragments.add(tokenFragments[j]);
				}
			}
			return new SplitResult(fragments.toArray(new String[fragments.size()]));
		}
	};

	/**
	 * @return a single word or a phrase tokenized by a given
	 *         {@link ITokenizer}.
	 */
	public static Iterator<String> tokenizeToIterator(String word, ITokenizer tokenizer) {
		return new TextIndexTool.SplitResultIterator(tokenizer.split(word));
	}
}
