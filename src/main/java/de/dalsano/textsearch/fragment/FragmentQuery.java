/*
 * Describes one fragment lookup against a FragmentIndex and also acts as the key constraint its
 * trie tests keys with. Running it goes back through the owning index, which reads maxResults and
 * the optional value filter from this object, so those must be set before execute or executeToSet.
 * Setters change the query in place and return it for chaining.
 */
package de.dalsano.textsearch.fragment;

import de.dalsano.textsearch.text.ITextQuery;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.zallalix.index.iterator.ClosableIterator;
import org.zallalix.index.iterator.IFilter;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.Constraint;

/**
 * Query matching keys that equal the fragment or, in prefix mode, start with it
 * 
 * @param <V> value in index
 */
public class FragmentQuery<V extends Serializable> implements Constraint<String>, ITextQuery<V> {
	
	private final String fragment;
	private final FragmentIndex<V> fragmentIndex;
	/**
	 * Integer.MAX_VALUE stands for no limit; isLimited and the index both test against it.
	 */
	private int maxResults;
	
	public static <X extends Serializable> FragmentQuery<X> create(FragmentIndex<X> fragmentIndex,
			String fragment, boolean prefixMatch) {
		// Queries made here start unlimited and unfiltered.
		return new FragmentQuery<X>(fragmentIndex, fragment, prefixMatch, Integer.MAX_VALUE);
	}
	
	private IFilter<V> optionalValueFilter = null;
	private boolean prefixMatch;
	
	public FragmentQuery(FragmentIndex<V> fragmentIndex, String fragment, boolean prefixMatch,
			int maxResults) {
		this.fragmentIndex = fragmentIndex;
		this.fragment = fragment;
		this.prefixMatch = prefixMatch;
		this.maxResults = maxResults;
	}
	
	@Override
	public Set<V> executeToSet() {
		return this.fragmentIndex.executeQueryAsSet(this);
	}
	
	@Override
	public ClosableIterator<V> execute() {
		ClosableIterator<V> it = this.fragmentIndex.executeQuery(this);
		// Values reached through several matching keys come out once; the index itself removes
		// repeats only on its limited path.
		return Iterators.distinct(it);
	}
	
	@Override
	public String getExpected() {
		return this.fragment;
	}
	
	public String getFragment() {
		return this.fragment;
	}
	
	public int getMaxResults() {
		return this.maxResults;
	}
	
	public IFilter<V> getOptionalValueFilter() {
		return this.optionalValueFilter;
	}
	
	public boolean isExact() {
		return !isPrefixMatch();
	}
	
	public boolean isPrefixMatch() {
		return this.prefixMatch;
	}
	
	public boolean isStar() {
		return false;
	}
	
	@Override
	public boolean matches(String element) {
		if(isPrefixMatch()) {
			// Case-sensitive: fragment "ber" matches "berlin" but not "Berlin". An empty fragment
			// in prefix mode matches every key, since any string starts with "".
			return element.startsWith(this.fragment);
		} else {
			return element.equals(this.fragment);
		}
	}
	
	@Override
	public FragmentQuery<V> setMaxResults(int m) {
		this.maxResults = m;
		return this;
	}
	
	public FragmentQuery<V> setPrefixMatch(boolean b) {
		this.prefixMatch = b;
		return this;
	}
	
	public FragmentQuery<V> setValueFilter(IFilter<V> optionalValueFilter) {
		this.optionalValueFilter = optionalValueFilter;
		return this;
	}
	
	@Override
	public String getPhrase() {
		return this.fragment;
	}
	
	@Override
	public List<String> getWords() {
		// A fragment query carries no words; its one fragment is reported by getFragments.
		return Collections.emptyList();
	}
	
	@Override
	public List<String> getFragments() {
		return Collections.singletonList(this.fragment);
	}
	
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("'");
		b.append(this.fragment);
		b.append("'");
		// Prefix queries print with a trailing star, such as 'ber'*, exact ones as 'ber'.
		b.append(isExact() ? "" : "*");
		if(isLimited()) {
			b.append(" ");
			b.append("[max=");
			b.append(getMaxResults());
			b.append("]");
		}
		if(this.optionalValueFilter != null) {
			b.append(" filter:");
			b.append(this.optionalValueFilter.toString());
		}
		return b.toString();
	}
	
	public boolean isLimited() {
		return getMaxResults() < Integer.MAX_VALUE;
	}
	
	public boolean isFiltered() {
		return this.optionalValueFilter != null;
	}
	
}
