package org.zallalix.index.impl;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

import org.zallalix.index.Factory;
import org.zallalix.index.IEntrySet;
import org.zallalix.index.iterator.ClosableIterator;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.Constraint;

/**
 * Nested concurrent maps key_1 -> ... -> key_depth -> value; levels left empty are removed.
 * Reads need no lock and iterators tolerate concurrent change. In queries a null key means any.
 * Keys and values may not be null.
 */
class NestedMap<V> implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private final int depth;
	private final ConcurrentHashMap<Object, Object> root = new ConcurrentHashMap<Object, Object>();
	
	NestedMap(int depth) {
		this.depth = depth;
	}
	
	@SuppressWarnings("unchecked")
	private Map<Object, Object> node(Object[] prefix, int length) {
		Object m = this.root;
		for(int i = 0; m != null && i < length; i++)
			m = ((Map<Object, Object>)m).get(prefix[i]);
		return (Map<Object, Object>)m;
	}
	
	@SuppressWarnings("unchecked")
	V get(Object... keys) {
		Map<Object, Object> m = node(keys, keys.length - 1);
		return m == null ? null : (V)m.get(keys[keys.length - 1]);
	}
	
	/**
	 * Atomically replaces the value under keys by op(old value); null as old or new value means
	 * absent.
	 */
	void update(UnaryOperator<V> op, Object... keys) {
		update(this.root, op, keys, 0);
	}
	
	@SuppressWarnings("unchecked")
	private void update(ConcurrentHashMap<Object, Object> m, UnaryOperator<V> op, Object[] keys, int i) {
		m.compute(keys[i], (k, child) -> {
			if(i == keys.length - 1)
				return op.apply((V)child);
			ConcurrentHashMap<Object, Object> c = child == null ? new ConcurrentHashMap<Object, Object>()
					: (ConcurrentHashMap<Object, Object>)child;
			update(c, op, keys, i + 1);
			return c.isEmpty() ? null : c;
		});
	}
	
	/**
	 * @return the keys one level below the given key prefix
	 */
	@SuppressWarnings("unchecked")
	<K> ClosableIterator<K> keys(Object... prefix) {
		Map<Object, Object> m = node(prefix, prefix.length);
		return m == null ? Iterators.<K> none() : Iterators.transform(m.keySet().iterator(), k -> (K)k);
	}
	
	/**
	 * @param pattern one key per level, null = any
	 * @return arrays of depth keys followed by the value
	 */
	ClosableIterator<Object[]> tuples(Object... pattern) {
		return tuples(this.root, pattern, new Object[0]);
	}
	
	@SuppressWarnings("unchecked")
	private ClosableIterator<Object[]> tuples(Map<Object, Object> m, final Object[] pattern,
			final Object[] prefix) {
		final int i = prefix.length;
		Object k = pattern[i];
		Iterator<Map.Entry<Object, Object>> level;
		if(k == null) {
			level = m.entrySet().iterator();
		} else {
			Object v = m.get(k);
			level = v == null ? Iterators.<Map.Entry<Object, Object>> none()
					: Iterators.<Map.Entry<Object, Object>> forOne(new AbstractMap.SimpleImmutableEntry<Object, Object>(k, v));
		}
		return Iterators.cascade(level, (Map.Entry<Object, Object> e) -> {
			Object[] p = Arrays.copyOf(prefix, i + 1);
			p[i] = e.getKey();
			if(i < this.depth - 1)
				return tuples((Map<Object, Object>)e.getValue(), pattern, p);
			p = Arrays.copyOf(p, i + 2);
			p[i + 1] = e.getValue();
			return Iterators.forOne(p);
		});
	}
	
	/**
	 * @return the constraint's expected value if only that value matches, else null (= scan)
	 */
	static <T> T key(Constraint<T> c) {
		return c.isExact() ? c.getExpected() : null;
	}
	
	/**
	 * Adds entry to the entry set under keys, creating the set if needed.
	 * 
	 * @return true if the set changed
	 */
	static <E> boolean indexEntry(NestedMap<IEntrySet<E>> m, final Factory<IEntrySet<E>> factory,
			final E entry, Object... keys) {
		final boolean[] changed = { false };
		m.update(set -> {
			IEntrySet<E> s = set == null ? factory.createInstance() : set;
			changed[0] = s.index(entry);
			return s;
		}, keys);
		return changed[0];
	}
	
	/**
	 * Removes entry from the entry set under keys, dropping the set when it becomes empty.
	 * 
	 * @return true if the set changed
	 */
	static <E> boolean deIndexEntry(NestedMap<IEntrySet<E>> m, final E entry, Object... keys) {
		final boolean[] changed = { false };
		m.update(set -> {
			if(set == null)
				return null;
			changed[0] = set.deIndex(entry);
			return set.isEmpty() ? null : set;
		}, keys);
		return changed[0];
	}
	
	void clear() {
		this.root.clear();
	}
	
	boolean isEmpty() {
		return this.root.isEmpty();
	}
	
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		Object[] none = new Object[this.depth];
		for(Iterator<Object[]> it = tuples(none); it.hasNext();)
			b.append(Arrays.toString(it.next())).append('\n');
		return b.toString();
	}
	
}
