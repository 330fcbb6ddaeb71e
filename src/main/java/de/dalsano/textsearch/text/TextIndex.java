package de.dalsano.textsearch.text;

import com.google.gwt.regexp.shared.SplitResult;

import de.dalsano.textsearch.fragment.FragmentIndex;
import de.dalsano.textsearch.fragment.FragmentQuery;
import de.dalsano.textsearch.query.AbstractQuery;
import de.dalsano.textsearch.query.AndQuery;
import de.dalsano.textsearch.query.IQuery;
import de.dalsano.textsearch.query.OrQuery;
import de.dalsano.textsearch.tokenize.ITokenizer;
import de.dalsano.textsearch.tokenize.Tokenizers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.zallalix.index.impl.trie.SmallTrieStringMapSetIndex;
import org.zallalix.index.iterator.ClosableIterator;
import org.zallalix.index.iterator.ClosableIteratorAdapter;
import org.zallalix.index.iterator.IFilter;
import org.zallalix.index.query.Pair;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * A full-text index on one {@link FragmentIndex} trie. A text is split into tokens and these into
 * camel-case fragments; each token and fragment is indexed lower-cased, and so is each of its
 * suffixes of at least 3 characters, marked by a leading control
 * character. So a prefix query finds a fragment anywhere in a word ("apple" finds
 * "Pineapple"), while an exact query only finds whole fragments.
 * 
 * @param <V> indexed value, e.g. an item id
 */
public class TextIndex<V extends Serializable> {

	private static final Logger log = LoggerFactory.getLogger(TextIndex.class);

	/** marks the key of a suffix; text never contains it, so longest matches ignore suffixes */
	private static final char SUFFIX_MARK = '\u0001';

	private static final int MIN_SUFFIX_LENGTH = 3;

	private final FragmentIndex<V> index = new FragmentIndex<V>();

	public void clear() {
		this.index.clear();
	}

	public boolean isEmpty() {
		return this.index.isEmpty();
	}

	public int size() {
		return this.index.size();
	}

	public String toDebugString() {
		return this.index.toDebugString();
	}

	public void dump() {
		this.index.dump();
	}

	/**
	 * Lower-cases char by char, so every index stays where it was.
	 */
	private static String lower(String s) {
		char[] chars = s.toCharArray();
		for(int i = 0; i < chars.length; i++) {
			chars[i] = Character.toLowerCase(chars[i]);
		}
		return new String(chars);
	}

	private static List<String> split(ITokenizer tokenizer, String s) {
		SplitResult split = tokenizer.split(s);
		List<String> result = new ArrayList<String>(split.length());
		for(int i = 0; i < split.length(); i++) {
			if(split.get(i).length() > 0 && !result.contains(split.get(i))) {
				result.add(split.get(i));
			}
		}
		return result;
	}

	/**
	 * @return the keys under which text is indexed; none for null
	 */
	private static Set<String> toKeys(String text) {
		Set<String> keys = new LinkedHashSet<String>();
		if(text == null) {
			return keys;
		}
		Set<String> words = new LinkedHashSet<String>();
		for(String token : split(Tokenizers.WORD_2_TOKEN_TOKENIZER__RANGEBASED, text)) {
			words.add(lower(token));
			for(String fragment : split(Tokenizers.TOKEN_2_FRAGMENT_TOKENIZER, token)) {
				words.add(lower(fragment));
			}
		}
		for(String word : words) {
			keys.add(word);
			int first = Character.charCount(word.codePointAt(0));
			for(int i = first; word.codePointCount(i, word.length()) >= MIN_SUFFIX_LENGTH; i += Character
					.charCount(word.codePointAt(i))) {
				keys.add(SUFFIX_MARK + word.substring(i));
			}
		}
		return keys;
	}

	/**
	 * Replaces the keys of oldText by those of newText for id.
	 * 
	 * @param oldText null if id had no text
	 * @param newText null if id has no text now
	 */
	public void updateIndexText(String oldText, String newText, V id) {
		Set<String> newKeys = toKeys(newText);
		for(String key : toKeys(oldText)) {
			if(!newKeys.contains(key)) {
				this.index.deIndex(key, id);
			}
		}
		for(String key : newKeys) {
			this.index.index(key, id);
		}
		if(log.isTraceEnabled()) {
			log.trace("Indexed " + id + ": '" + oldText + "' -> '" + newText + "'");
		}
	}

	/**
	 * Indexes id under the key as it is.
	 */
	public void indexFragment(String key, V id) {
		this.index.index(key, id);
	}

	public void deIndexFragment(String key, V id) {
		this.index.deIndex(key, id);
	}

	/**
	 * @return the end (exclusive) of the longest key that matches text from start, ignoring case,
	 *         and the values of that key
	 */
	public Pair<Integer, Set<V>> getLongestMatch(String text, int start) {
		return this.index.getLongestMatch(lower(text), start);
	}

	/**
	 * @return a query for the values indexed under key, or under keys starting with it
	 */
	public FragmentQuery<V> createFragmentQuery(String key, boolean prefixMatch) {
		return FragmentQuery.create(this.index, key, prefixMatch);
	}

	/**
	 * @param filter optional; only values it matches are found
	 * @param prefixMatch true: each fragment of the phrase must start a word fragment or appear
	 *            inside one; false: each must be a whole word fragment (case never matters)
	 * @return a query for the values whose text has all fragments of the phrase; a phrase without
	 *         fragments finds nothing
	 */
	public ITextQuery<V> createTextQuery(String phrase, IFilter<V> filter, boolean prefixMatch) {
		AndQuery<V> and = AndQuery.create();
		Set<String> seen = new HashSet<String>();
		List<String> fragments = split(Tokenizers.WORD_OR_PHRASE_2_FRAGMENT_TOKENIZER__RANGEBASED, phrase);
		for(String fragment : fragments) {
			String key = lower(fragment);
			if(!seen.add(key)) {
				continue;
			}
			IQuery<V> q = createFragmentQuery(key, prefixMatch).setValueFilter(filter);
			if(prefixMatch && key.length() > 0) {
				q = OrQuery.create(q).or(createFragmentQuery(SUFFIX_MARK + key, true).setValueFilter(filter));
			}
			and.and(q);
		}
		return new TextQuery<V>(phrase, split(Tokenizers.PHRASE_2_WORD_TOKENIZER__RANGEBASED, phrase),
				fragments, and);
	}

	/**
	 * @return the root of the trie, to save the index
	 */
	public Serializable getInternalIndexState() {
		return this.index.getInternalIndexState().getRoot();
	}

	/**
	 * Replaces the whole content of this index.
	 * 
	 * @param root from {@link #getInternalIndexState()}
	 */
	public void setInternalIndexState(SmallTrieStringMapSetIndex.Node<V> root) {
		this.index.getInternalIndexState().setRoot(root);
	}

	private static class TextQuery<V> extends AbstractQuery<V> implements ITextQuery<V> {

		private final String phrase;

		private final List<String> words;

		private final List<String> fragments;

		private final AndQuery<V> query;

		TextQuery(String phrase, List<String> words, List<String> fragments, AndQuery<V> query) {
			this.phrase = phrase;
			this.words = words;
			this.fragments = fragments;
			this.query = query;
		}

		/**
		 * @return a new set, at most getMaxResults() large
		 */
		@Override
		public Set<V> executeToSet() {
			Set<V> all = this.query.executeToSet();
			if(!isLimited() || all.size() <= getMaxResults()) {
				return new HashSet<V>(all);
			}
			Set<V> result = new HashSet<V>();
			Iterator<V> it = all.iterator();
			while(result.size() < getMaxResults() && it.hasNext()) {
				result.add(it.next());
			}
			return result;
		}

		@Override
		public ClosableIterator<V> execute() {
			return new ClosableIteratorAdapter<V>(executeToSet().iterator());
		}

		@Override
		public String getPhrase() {
			return this.phrase;
		}

		@Override
		public List<String> getWords() {
			return Collections.unmodifiableList(this.words);
		}

		@Override
		public List<String> getFragments() {
			return Collections.unmodifiableList(this.fragments);
		}

	}

}
