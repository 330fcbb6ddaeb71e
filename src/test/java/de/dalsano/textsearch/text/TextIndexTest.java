/*
 * Feeds item texts into a TextIndex and checks word and prefix queries, AND combination, result
 * limits, updates and state restore. put keeps a map of current texts and hands the index the old
 * text along with the new one. search scores the hits, orders them by quality and then
 * prefix-first, and returns their ids.
 */
package de.dalsano.textsearch.text;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import de.dalsano.textsearch.Match;
import de.dalsano.textsearch.compare.PrefixMatchFirstComparator;
import de.dalsano.textsearch.compare.QualityMatchComparator;
import de.dalsano.textsearch.fragment.FragmentQuery;
import de.dalsano.textsearch.query.AndQuery;
import de.dalsano.textsearch.query.IQuery;
import de.dalsano.textsearch.score.DefaultScorer;
import de.dalsano.textsearch.score.Scores;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.zallalix.index.impl.trie.SmallTrieStringMapSetIndex;
import org.zallalix.index.iterator.Iterators;

public class TextIndexTest {

	/**
	 * Holds the current text per id; put updates it, and search reads it to score and rank hits.
	 */
	private final Map<String, String> items = new HashMap<String, String>();

	private final TextIndex<String> index = new TextIndex<String>();

	private void put(String id, String text) {
		// Map.put returns the previous text, or null for a new id, and that value is passed to the
		// index as the old text.
		this.index.updateIndexText(this.items.put(id, text), text, id);
	}

	/** @return ids as a search page ranks them: by score, prefix matches first among equals */
	private List<String> search(TextIndex<String> textIndex, String phrase, boolean prefixMatch) {
		ITextQuery<String> q = textIndex.createTextQuery(phrase, null, prefixMatch);
		q.setMaxResults(10);
		// Scores looks up each hit's text through the items map.
		List<Match<String>> matches = new Scores<String>(this.items::get).score(q, q.execute(),
				new DefaultScorer<String>());
		matches.sort(new QualityMatchComparator<String>()
				.thenComparing(new PrefixMatchFirstComparator<String>(this.items::get, phrase)));
		List<String> ids = new ArrayList<String>();
		matches.forEach(m -> ids.add(m.getValue()));
		return ids;
	}

	@Test
	public void queriesFindWordsAndWordPartsInScoreOrder() {
		put("pineapple", "Pineapple");
		put("pie", "Apple pie");
		put("cake", "CheeseCake");
		// Prefix search finds apple both as a word and inside Pineapple, and Apple pie ranks
		// first; the query ignores case.
		assertEquals(asList("pie", "pineapple"), search(this.index, "apple", true));
		assertEquals(asList("pie", "pineapple"), search(this.index, "APPL", true));
		// Without prefix matching only whole words count, so Pineapple drops out.
		assertEquals(asList("pie"), search(this.index, "apple", false));
		// Every word must match, in any order and case.
		assertEquals(asList("pie"), search(this.index, "PIE apple", true));
		// CheeseCake is split at its camel case, so cheese cake finds it as two words.
		assertEquals(asList("cake"), search(this.index, "cheese cake", false));
		assertEquals(asList(), search(this.index, "appel", true));
		// A phrase made only of separators finds nothing.
		assertEquals(asList(), search(this.index, " ,", true));
	}

	@Test
	public void andQueryAndLimitedFragmentQueryKeepTheirResults() {
		// a sub-query without a set does not constrain, so the last one's set is the result
		IQuery<String> unconstrained = new FragmentQuery<String>(null, "", true, Integer.MAX_VALUE) {
			@Override
			public Set<String> executeToSet() {
				return null;
			}
		};
		put("pie", "Apple pie");
		AndQuery<String> and = AndQuery.create(unconstrained).and(this.index.createFragmentQuery("pie", false));
		assertEquals(Collections.singleton("pie"), and.executeToSet());
		// a limit counts distinct values, though one value is under several matching keys
		put("x", "apa apb");
		put("y", "apc");
		assertEquals(new HashSet<String>(asList("x", "y")), Iterators.toSet(this.index.createFragmentQuery("ap", true)
				.setMaxResults(2).execute()));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Test
	public void updatesAndRestoredStateAnswerQueries() {
		put("pie", "Apple pie");
		// Replacing the text removes the old words, so apple no longer finds pie.
		put("pie", "Cherry pie");
		assertEquals(asList(), search(this.index, "apple", true));
		TextIndex<String> restored = new TextIndex<String>();
		// A second index takes over the first one's internal trie and answers queries from it.
		restored.setInternalIndexState((SmallTrieStringMapSetIndex.Node)this.index.getInternalIndexState());
		assertEquals(asList("pie"), search(restored, "cherr", true));
		// A null text removes the item's words, which leaves the index empty.
		put("pie", null);
		assertEquals(true, this.index.isEmpty());
	}

}
