/*
 * Wraps a trie index mapping string keys to sets of values, delegating the map-set operations to
 * it and adding trace logging. A FragmentQuery serves as the key constraint the trie tests keys
 * with; executeQuery streams matching values, executeQueryAsSet merges the entry sets of all
 * matching keys into one set, and executeQueryAsSets yields one set per matching key. The three
 * query paths read the query's optional value filter and its maxResults, where Integer.MAX_VALUE
 * means unlimited. The internal-state accessors hand out or replace the whole backing trie.
 */
package de.dalsano.textsearch.fragment;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.zallalix.index.IEntrySet;
import org.zallalix.index.IMapSetIndex;
import org.zallalix.index.ISerializableMapSetIndex;
import org.zallalix.index.impl.FastEntrySetFactory;
import org.zallalix.index.impl.SmallFastListBasedSet;
import org.zallalix.index.impl.trie.SmallTrieStringMapSetIndex;
import org.zallalix.index.iterator.ClosableIterator;
import org.zallalix.index.iterator.IFilter;
import org.zallalix.index.iterator.ITransformer;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.Constraint;
import org.zallalix.index.query.KeyEntryTuple;
import org.zallalix.index.query.Pair;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * A custom index for text/search indexing. <br>
 * V data elements, String keys, exact keys and fragments.
 * 
 * <br>
 * This is a wrapper for a {@link SmallTrieStringMapSetIndex}.
 * 
 * @param <V>
 *            value to index by fragment
 */
public class FragmentIndex<V extends Serializable> implements ISerializableMapSetIndex<String, V> {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Every method works on this single trie; it is not final because setInternalIndexState
	 * replaces it.
	 */
	private SmallTrieStringMapSetIndex<V> trie = new SmallTrieStringMapSetIndex<V>(
			new FastEntrySetFactory(true));
	
	public void clear() {
		this.trie.clear();
	}
	
	public IMapSetIndex.IMapSetDiff<String, V> computeDiff(IMapSetIndex<String, V> otherFuture) {
		return this.trie.computeDiff(otherFuture);
	}
	
	@Override
	public ClosableIterator<V> constraintIterator(Constraint<String> keyConstraint) {
		// The constraint must not be null; this is checked only when assertions are enabled.
		assert keyConstraint != null;
		// The isTraceEnabled guard keeps the message string from being built when trace logging is
		// off.
		if(log.isTraceEnabled())
			log.trace("FragmentIndex.constraintIterator with keyConstraint=" + keyConstraint);
		
		return this.trie.constraintIterator(keyConstraint);
	}
	
	public boolean contains(Constraint<String> keyConstraint, Constraint<V> entryConstraint) {
		boolean result = this.trie.contains(keyConstraint, entryConstraint);
		if(log.isTraceEnabled())
			log.trace("FragmentIndex.contains keyConstraint=" + keyConstraint
					+ "; entryConstraint=" + entryConstraint + " ? => " + result);
		return result;
	}
	
	@Override
	public boolean contains(String key, V entry) {
		boolean result = this.trie.contains(key, entry);
		
		if(log.isTraceEnabled())
			log.trace("FragmentIndex.contains key=" + key + "; entry=" + entry + " ? => " + result);
		
		return result;
	}
	
	@Override
	public boolean containsKey(String key) {
		boolean result = this.trie.containsKey(key);
		
		if(log.isTraceEnabled())
			log.trace("FragmentIndex.containsKey='" + key + "' ? => " + result);
		
		return result;
	}
	
	@Override
	public boolean deIndex(String key) {
		return this.trie.deIndex(key);
	}
	
	@Override
	public boolean deIndex(String key, V entry) {
		return this.trie.deIndex(key, entry);
	}
	
	@Override
	public boolean index(String key, V entry) {
		return this.trie.index(key, entry);
	}
	
	public boolean isEmpty() {
		return this.trie.isEmpty();
	}
	
	@Override
	public ClosableIterator<String> keyIterator() {
		if(log.isTraceEnabled())
			log.trace("FragmentIndex.keyIterator");
		
		return this.trie.keyIterator();
	}
	
	@Override
	public IEntrySet<V> lookup(String key) {
		IEntrySet<V> result = this.trie.lookup(key);
		
		if(log.isTraceEnabled())
			log.trace("FragmentIndex.lookup '" + key + "' = " + result);
		
		return result;
	}
	
	@Override
	public ClosableIterator<KeyEntryTuple<String, V>> tupleIterator(
			Constraint<String> keyConstraint, Constraint<V> entryConstraint) {
		if(log.isTraceEnabled())
			log.trace("FragmentIndex.tupleIterator");
		
		return this.trie.tupleIterator(keyConstraint, entryConstraint);
	}
	
	private static final Logger log = LoggerFactory.getLogger(FragmentIndex.class);
	
	public ClosableIterator<V> executeQuery(FragmentQuery<V> fragmentQuery) {
		
		if(log.isTraceEnabled())
			log.trace("FragmentIndex.query " + fragmentQuery);
		// The query itself is the key constraint, tested through its matches method, and its value
		// filter, possibly null, is passed to the trie.
		ClosableIterator<V> it = this.trie.valueIterator(fragmentQuery,
				fragmentQuery.getOptionalValueFilter());
		
		// Integer.MAX_VALUE means unlimited, so no limit wrapper is added. The limit counts
		// distinct values, so repeats are dropped before it.
		if(fragmentQuery.getMaxResults() < Integer.MAX_VALUE) {
			return Iterators.limit(Iterators.distinct(it), fragmentQuery.getMaxResults());
		}
		
		// Unlimited results are not deduplicated here; FragmentQuery.execute applies distinct on
		// top.
		return it;
	}
	
	/**
	 * Moves values from one entry set into result, first filtering them when the query has a
	 * filter. With a limit it adds only up to maxResults minus the current result size: max 5 with
	 * 3 already present allows 2 more, and a full result gets none.
	 */
	private static <V extends Serializable> void addAllWithFilterAndLimit(IEntrySet<V> entrySet,
			FragmentQuery<V> fragmentQuery, Set<V> result) {
		
		Iterator<V> it = entrySet.iterator();
		
		if(fragmentQuery.isFiltered()) {
			it = Iterators.filter(it, fragmentQuery.getOptionalValueFilter());
		}
		
		if(fragmentQuery.isLimited()) {
			int spaceLeft = fragmentQuery.getMaxResults() - result.size();
			while(it.hasNext() && spaceLeft > 0) {
				result.add(it.next());
				spaceLeft--;
			}
		} else {
			Iterators.addAll(it, result);
		}
	}
	
	private static <V extends Serializable> Set<V> toSetWithFilterAndLimit(IEntrySet<V> entrySet,
			FragmentQuery<V> fragmentQuery) {
		
		// With neither filter nor limit the entry set's own toSet result is returned; otherwise a
		// list-based set, sized to the entry set, is filled.
		if(!fragmentQuery.isFiltered() && !fragmentQuery.isLimited())
			return entrySet.toSet();
		
		Set<V> result = new SmallFastListBasedSet<>(entrySet.size());
		addAllWithFilterAndLimit(entrySet, fragmentQuery, result);
		return result;
	}
	
	public Set<V> executeQueryAsSet(FragmentQuery<V> fragmentQuery) {
		ClosableIterator<IEntrySet<V>> entrySetIt = this.trie
				.valueAsEntrySetIterator(fragmentQuery);
		// A null from the first next() is taken to mean that no key matched, giving the empty set.
		IEntrySet<V> entrySet = entrySetIt.next();
		Set<V> result;
		if(entrySet == null) {
			entrySetIt.close();
			result = Collections.emptySet();
		} else if(!entrySetIt.hasNext()) {
			entrySetIt.close();
			result = toSetWithFilterAndLimit(entrySet, fragmentQuery);
		} else {
			// potential set duplicates
			result = new HashSet<V>();
			addAllWithFilterAndLimit(entrySet, fragmentQuery, result);
			// The limit holds across all entry sets because each call measures space against the
			// merged result: with max 10, once 10 values are in, later sets add nothing.
			while(entrySetIt.hasNext()) {
				entrySet = entrySetIt.next();
				addAllWithFilterAndLimit(entrySet, fragmentQuery, result);
			}
			// The trie iterator is closed on each of the three paths.
			entrySetIt.close();
		}
		
		if(log.isTraceEnabled())
			log.trace("FragmentIndex.query " + fragmentQuery + " => " + result);
		return result;
	}
	
	/**
	 * Returns one set per matching key rather than a merged set, so the same value can appear in
	 * several sets and a limit counts sets, not values.
	 */
	public ClosableIterator<Set<V>> executeQueryAsSets(final FragmentQuery<V> fragmentQuery) {
		if(log.isTraceEnabled())
			log.trace("FragmentIndex.executeQueryAsSets " + fragmentQuery);
		
		ClosableIterator<IEntrySet<V>> entrySetIt = this.trie
				.valueAsEntrySetIterator(fragmentQuery);
		
		ClosableIterator<Set<V>> setIt = Iterators.transform(entrySetIt,
				new ITransformer<IEntrySet<V>, Set<V>>() {
					
					@Override
					public Set<V> transform(IEntrySet<V> entrySet) {
						// Unfiltered and unlimited, the entry set converts directly; with a limit
						// but no filter it is still copied, and the limit is applied later to the
						// number of sets, not within each set.
						if(fragmentQuery.getOptionalValueFilter() == null
								&& !fragmentQuery.isLimited())
							return entrySet.toSet();
						Iterator<V> it = entrySet.iterator();
						if(fragmentQuery.getOptionalValueFilter() != null) {
							it = Iterators.filter(it, fragmentQuery.getOptionalValueFilter());
						}
						// A set the filter left empty becomes null so the filter below can drop
						// it.
						if(!it.hasNext())
							return null;
						Set<V> set = new HashSet<V>();
						Iterators.addAll(it, set);
						return set;
					}
				});
		
		// Dropping nulls before limiting means the limit counts only non-empty sets.
		setIt = Iterators.filter(setIt, new IFilter<Set<V>>() {
			
			@Override
			public boolean matches(Set<V> entry) {
				return entry != null;
			}
		});
		
		if(fragmentQuery.isLimited()) {
			setIt = Iterators.limit(setIt, fragmentQuery.getMaxResults());
		}
		
		return setIt;
	}
	
	/**
	 * Builds an unlimited, unfiltered query bound to this index, exact or prefix as requested.
	 */
	FragmentQuery<V> createQuery(String fragment, boolean prefixMatch) {
		return FragmentQuery.create(this, fragment, prefixMatch);
	}
	
	public void dump() {
		this.trie.dump();
	}
	
	public Pair<Integer, Set<V>> getLongestMatch(String s, int start) {
		
		// The search starts at position start in s; the trie's pair is logged and returned as it
		// is.
		Pair<Integer, Set<V>> result = this.trie.getLongestMatch(s, start);
		
		if(log.isTraceEnabled())
			log.trace("FragmentIndex.longestMatch for '" + s + "' start:" + start + " ="
					+ result);
		
		return result;
	}
	
	/**
	 * @return debug string of the underlying trie
	 */
	public String toDebugString() {
		return this.trie.toDebugString();
	}
	
	/**
	 * @param indent
	 * @return debug string of the underlying trie, prefixed with indent
	 */
	public String toString(String indent) {
		return indent + this.trie.toDebugString();
	}
	
	/**
	 * WARNING:May not be null
	 * 
	 * @param indexState
	 *            the internal trie to use from now on
	 */
	public void setInternalIndexState(SmallTrieStringMapSetIndex<V> indexState) {
		// The old trie is no longer referenced; every later call goes to the new one.
		this.trie = indexState;
	}
	
	/**
	 * @return the internal trie used to save/load this index. Not for end
	 *         users.
	 */
	public SmallTrieStringMapSetIndex<V> getInternalIndexState() {
		// The live trie is returned, so changes made through it are seen by this index.
		return this.trie;
	}
	
	public int size() {
		return this.trie.size();
	}
	
}
