package org.zallalix.index.impl.trie;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.zallalix.index.Factory;
import org.zallalix.index.IEntrySet;
import org.zallalix.index.IMapSetIndex;
import org.zallalix.index.ISerializableMapSetIndex;
import org.zallalix.index.IndexUtils;
import org.zallalix.index.iterator.ClosableIterator;
import org.zallalix.index.iterator.ClosableIteratorAdapter;
import org.zallalix.index.iterator.IFilter;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.Constraint;
import org.zallalix.index.query.KeyEntryTuple;
import org.zallalix.index.query.Pair;
import org.zallalix.index.query.Wildcard;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * String keys to sets of values in a radix trie (edges labelled with strings): exact, prefix and
 * longest-match queries. Keys iterate in char order. Writes are synchronized; readers see a
 * consistent, possibly slightly old, trie because child arrays and split nodes are replaced, not
 * changed.
 * 
 * A key constraint is answered by descending to its getExpected() (null = root), taking only that
 * node if the constraint is exact, else its subtree, and keeping the keys it matches.
 */
public class SmallTrieStringMapSetIndex<V> implements ISerializableMapSetIndex<String, V> {
	
	private static final long serialVersionUID = 1L;
	
	private static final Logger log = LoggerFactory.getLogger(SmallTrieStringMapSetIndex.class);
	
	/**
	 * A trie node; the root of a trie is its whole exportable state.
	 */
	public static class Node<V> implements Serializable {
		
		private static final long serialVersionUID = 1L;
		
		/** edge label from the parent; "" for the root */
		private final String label;
		/** null if no key ends here */
		private IEntrySet<V> entries;
		/** sorted by first char of label */
		private Node<V>[] children;
		
		Node(String label, IEntrySet<V> entries, Node<V>[] children) {
			this.label = label;
			this.entries = entries;
			this.children = children;
		}
		
		private int indexOf(char c) {
			int lo = 0, hi = this.children.length - 1;
			while(lo <= hi) {
				int mid = (lo + hi) >>> 1;
				char m = this.children[mid].label.charAt(0);
				if(m < c)
					lo = mid + 1;
				else if(m > c)
					hi = mid - 1;
				else
					return mid;
			}
			return -(lo + 1);
		}
		
		private boolean hasEntries() {
			IEntrySet<V> e = this.entries;
			return e != null && !e.isEmpty();
		}
		
		@SuppressWarnings("unchecked")
		private void setChildren(List<Node<V>> list) {
			this.children = list.toArray(new Node[list.size()]);
		}
	}
	
	private final Factory<IEntrySet<V>> entrySetFactory;
	private Node<V> root;
	
	public SmallTrieStringMapSetIndex(Factory<IEntrySet<V>> entrySetFactory) {
		this.entrySetFactory = entrySetFactory;
		clear();
	}
	
	@SuppressWarnings("unchecked")
	private static <V> Node<V>[] children(Node<?>... nodes) {
		return (Node<V>[])nodes;
	}
	
	public Node<V> getRoot() {
		return this.root;
	}
	
	/**
	 * Replaces the whole content.
	 */
	public synchronized void setRoot(Node<V> root) {
		this.root = root;
	}
	
	@Override
	public synchronized void clear() {
		this.root = new Node<V>("", null, SmallTrieStringMapSetIndex.<V> children());
	}
	
	/**
	 * @param path if not null, receives the nodes from the root to the result
	 * @return the node of key or null
	 */
	private Node<V> find(String key, List<Node<V>> path) {
		Node<V> node = this.root;
		int i = 0;
		while(true) {
			if(path != null)
				path.add(node);
			if(i == key.length())
				return node;
			int ci = node.indexOf(key.charAt(i));
			if(ci < 0 || !key.startsWith(node.children[ci].label, i))
				return null;
			node = node.children[ci];
			i += node.label.length();
		}
	}
	
	private static int common(String label, String key, int start) {
		int m = 0;
		while(m < label.length() && start + m < key.length() && label.charAt(m) == key.charAt(start + m))
			m++;
		return m;
	}
	
	/**
	 * @return the topmost node whose key starts with prefix, with its key; null if none
	 */
	private KeyEntryTuple<String, Node<V>> locate(String prefix) {
		Node<V> node = this.root;
		int i = 0;
		while(i < prefix.length()) {
			int ci = node.indexOf(prefix.charAt(i));
			if(ci < 0)
				return null;
			Node<V> c = node.children[ci];
			int m = common(c.label, prefix, i);
			if(i + m == prefix.length())
				return new KeyEntryTuple<String, Node<V>>(prefix.substring(0, i) + c.label, c);
			if(m < c.label.length())
				return null;
			i += m;
			node = c;
		}
		return new KeyEntryTuple<String, Node<V>>(prefix, node);
	}
	
	/**
	 * @return (key, node) of all nodes below start, start included, in key order
	 */
	private Iterator<KeyEntryTuple<String, Node<V>>> subtree(KeyEntryTuple<String, Node<V>> start) {
		final ArrayDeque<KeyEntryTuple<String, Node<V>>> stack = new ArrayDeque<KeyEntryTuple<String, Node<V>>>();
		stack.push(start);
		return new Iterator<KeyEntryTuple<String, Node<V>>>() {
			
			@Override
			public boolean hasNext() {
				return !stack.isEmpty();
			}
			
			@Override
			public KeyEntryTuple<String, Node<V>> next() {
				KeyEntryTuple<String, Node<V>> t = stack.pop();
				Node<V>[] cs = t.getEntry().children;
				for(int i = cs.length - 1; i >= 0; i--)
					stack.push(new KeyEntryTuple<String, Node<V>>(t.getKey() + cs[i].label, cs[i]));
				return t;
			}
		};
	}
	
	/**
	 * @return (key, node) of the keys with entries that match c
	 */
	private ClosableIterator<KeyEntryTuple<String, Node<V>>> matching(final Constraint<String> c) {
		String expected = c.getExpected();
		Iterator<KeyEntryTuple<String, Node<V>>> candidates;
		if(expected != null && c.isExact()) {
			Node<V> node = find(expected, null);
			candidates = node == null ? Iterators.<KeyEntryTuple<String, Node<V>>> none()
					: Iterators.forOne(new KeyEntryTuple<String, Node<V>>(expected, node));
		} else {
			KeyEntryTuple<String, Node<V>> start = locate(expected == null ? "" : expected);
			candidates = start == null ? Iterators.<KeyEntryTuple<String, Node<V>>> none() : subtree(start);
		}
		return Iterators.filter(candidates,
				(KeyEntryTuple<String, Node<V>> t) -> t.getEntry().hasEntries() && c.matches(t.getKey()));
	}
	
	@Override
	public synchronized boolean index(String key, V entry) {
		Node<V> node = this.root;
		int i = 0;
		while(i < key.length()) {
			int ci = node.indexOf(key.charAt(i));
			if(ci < 0) {
				Node<V> leaf = new Node<V>(key.substring(i), null, SmallTrieStringMapSetIndex.<V> children());
				List<Node<V>> list = new ArrayList<Node<V>>(Arrays.asList(node.children));
				list.add(-(ci + 1), leaf);
				node.setChildren(list);
				node = leaf;
				break;
			}
			Node<V> c = node.children[ci];
			int m = common(c.label, key, i);
			if(m < c.label.length()) {
				Node<V> lower = new Node<V>(c.label.substring(m), c.entries, c.children);
				Node<V> mid = new Node<V>(c.label.substring(0, m), null, SmallTrieStringMapSetIndex.<V> children(lower));
				Node<V>[] copy = node.children.clone();
				copy[ci] = mid;
				node.children = copy;
				c = mid;
			}
			node = c;
			i += m;
		}
		if(node.entries == null)
			node.entries = this.entrySetFactory.createInstance();
		return node.entries.index(entry);
	}
	
	/**
	 * Removes the leaf nodes at the end of path that hold nothing.
	 */
	private void prune(List<Node<V>> path) {
		for(int i = path.size() - 1; i > 0; i--) {
			Node<V> node = path.get(i);
			if(node.entries != null || node.children.length > 0)
				return;
			Node<V> parent = path.get(i - 1);
			List<Node<V>> list = new ArrayList<Node<V>>(Arrays.asList(parent.children));
			list.remove(node);
			parent.setChildren(list);
		}
	}
	
	@Override
	public synchronized boolean deIndex(String key, V entry) {
		List<Node<V>> path = new ArrayList<Node<V>>();
		Node<V> node = find(key, path);
		if(node == null || node.entries == null || !node.entries.deIndex(entry))
			return false;
		if(node.entries.isEmpty()) {
			node.entries = null;
			prune(path);
		}
		return true;
	}
	
	@Override
	public synchronized boolean deIndex(String key) {
		List<Node<V>> path = new ArrayList<Node<V>>();
		Node<V> node = find(key, path);
		if(node == null || node.entries == null)
			return false;
		node.entries = null;
		prune(path);
		return true;
	}
	
	/**
	 * @return the live entry set of key or null
	 */
	@Override
	public IEntrySet<V> lookup(String key) {
		Node<V> node = find(key, null);
		return node == null ? null : node.entries;
	}
	
	@Override
	public boolean contains(String key, V entry) {
		IEntrySet<V> entries = lookup(key);
		return entries != null && entries.contains(entry);
	}
	
	@Override
	public boolean contains(Constraint<String> keyConstraint, Constraint<V> entryConstraint) {
		ClosableIterator<KeyEntryTuple<String, V>> it = tupleIterator(keyConstraint, entryConstraint);
		boolean result = it.hasNext();
		it.close();
		return result;
	}
	
	@Override
	public boolean containsKey(String key) {
		Node<V> node = find(key, null);
		return node != null && node.hasEntries();
	}
	
	@Override
	public boolean isEmpty() {
		return !matching(new Wildcard<String>()).hasNext();
	}
	
	/**
	 * @return number of keys
	 */
	public int size() {
		return Iterators.count(matching(new Wildcard<String>()));
	}
	
	@Override
	public ClosableIterator<String> keyIterator() {
		return Iterators.transform(matching(new Wildcard<String>()),
				(KeyEntryTuple<String, Node<V>> t) -> t.getKey());
	}
	
	@Override
	public ClosableIterator<V> constraintIterator(Constraint<String> keyConstraint) {
		return Iterators.cascade(matching(keyConstraint),
				(KeyEntryTuple<String, Node<V>> t) -> t.getEntry().entries.iterator());
	}
	
	/**
	 * @param optionalFilter null = all values
	 * @return the values of matching keys; a value under several keys comes several times
	 */
	public ClosableIterator<V> valueIterator(Constraint<String> keyConstraint, IFilter<V> optionalFilter) {
		ClosableIterator<V> it = constraintIterator(keyConstraint);
		return optionalFilter == null ? it : Iterators.filter(it, optionalFilter);
	}
	
	/**
	 * @return the entry sets of matching keys; next() returns null instead of throwing when there is
	 *         no more
	 */
	public ClosableIterator<IEntrySet<V>> valueAsEntrySetIterator(Constraint<String> keyConstraint) {
		return new ClosableIteratorAdapter<IEntrySet<V>>(Iterators.transform(matching(keyConstraint),
				(KeyEntryTuple<String, Node<V>> t) -> t.getEntry().entries)) {
			
			@Override
			public IEntrySet<V> next() {
				return hasNext() ? super.next() : null;
			}
		};
	}
	
	@Override
	public ClosableIterator<KeyEntryTuple<String, V>> tupleIterator(Constraint<String> keyConstraint,
			final Constraint<V> entryConstraint) {
		return Iterators.cascade(matching(keyConstraint),
				(final KeyEntryTuple<String, Node<V>> t) -> Iterators.transform(
						Iterators.filter(t.getEntry().entries.iterator(), v -> entryConstraint.matches(v)),
						(V v) -> new KeyEntryTuple<String, V>(t.getKey(), v)));
	}
	
	/**
	 * @return first: end (exclusive) of the longest key that text has at start; second: that key's
	 *         values. Null if no non-empty key matches there.
	 */
	public Pair<Integer, Set<V>> getLongestMatch(String text, int start) {
		Node<V> node = this.root;
		Node<V> best = null;
		int bestEnd = -1;
		int i = start;
		while(i < text.length()) {
			int ci = node.indexOf(text.charAt(i));
			if(ci < 0 || !text.startsWith(node.children[ci].label, i))
				break;
			node = node.children[ci];
			i += node.label.length();
			if(node.hasEntries()) {
				best = node;
				bestEnd = i;
			}
		}
		return best == null ? null : new Pair<Integer, Set<V>>(bestEnd, best.entries.toSet());
	}
	
	/**
	 * @return the (key, value) tuples other has and this has not (added), and the reverse (removed)
	 */
	public IMapSetIndex.IMapSetDiff<String, V> computeDiff(IMapSetIndex<String, V> other) {
		final IndexUtils.ISetDiff<KeyEntryTuple<String, V>> diff = IndexUtils.diff(
				Iterators.toSet(tupleIterator(new Wildcard<String>(), new Wildcard<V>())),
				Iterators.toSet(other.tupleIterator(new Wildcard<String>(), new Wildcard<V>())));
		return new IMapSetIndex.IMapSetDiff<String, V>() {
			
			@Override
			public Set<KeyEntryTuple<String, V>> getAdded() {
				return diff.getAdded();
			}
			
			@Override
			public Set<KeyEntryTuple<String, V>> getRemoved() {
				return diff.getRemoved();
			}
		};
	}
	
	/**
	 * Logs the content at info level.
	 */
	public void dump() {
		log.info(toDebugString());
	}
	
	/**
	 * @return one line per key with its values
	 */
	public String toDebugString() {
		StringBuilder b = new StringBuilder();
		for(Iterator<KeyEntryTuple<String, Node<V>>> it = matching(new Wildcard<String>()); it.hasNext();) {
			KeyEntryTuple<String, Node<V>> t = it.next();
			b.append('\'').append(t.getKey()).append("' -> ").append(t.getEntry().entries).append('\n');
		}
		return b.toString();
	}
	
	@Override
	public String toString() {
		return toDebugString();
	}
	
}
