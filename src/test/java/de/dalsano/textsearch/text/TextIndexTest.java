package de.dalsano.textsearch.text;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import de.dalsano.textsearch.Match;
import de.dalsano.textsearch.compare.PrefixMatchFirstComparator;
import de.dalsano.textsearch.compare.QualityMatchComparator;
import de.dalsano.textsearch.score.DefaultScorer;
import de.dalsano.textsearch.score.Scores;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.zallalix.index.impl.trie.SmallTrieStringMapSetIndex;

public class TextIndexTest {

	private final Map<String, String> items = new HashMap<String, String>();

	private final TextIndex<String> index = new TextIndex<String>();

	private void put(String id, String text) {
		this.index.updateIndexText(this.items.put(id, text), text, id);
	}

	/** @return ids as a search page ranks them: by score, prefix matches first among equals */
	private List<String> search(TextIndex<String> textIndex, String phrase, boolean prefixMatch) {
		ITextQuery<String> q = textIndex.createTextQuery(phrase, null, prefixMatch);
		q.setMaxResults(10);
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
		assertEquals(asList("pie", "pineapple"), search(this.index, "apple", true));
		assertEquals(asList("pie", "pineapple"), search(this.index, "APPL", true));
		assertEquals(asList("pie"), search(this.index, "apple", false));
		assertEquals(asList("pie"), search(this.index, "PIE apple", true));
		assertEquals(asList("cake"), search(this.index, "cheese cake", false));
		assertEquals(asList(), search(this.index, "appel", true));
		assertEquals(asList(), search(this.index, " ,", true));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Test
	public void updatesAndRestoredStateAnswerQueries() {
		put("pie", "Apple pie");
		put("pie", "Cherry pie");
		assertEquals(asList(), search(this.index, "apple", true));
		TextIndex<String> restored = new TextIndex<String>();
		restored.setInternalIndexState((SmallTrieStringMapSetIndex.Node)this.index.getInternalIndexState());
		assertEquals(asList("pie"), search(restored, "cherr", true));
		put("pie", null);
		assertEquals(true, this.index.isEmpty());
	}

}
