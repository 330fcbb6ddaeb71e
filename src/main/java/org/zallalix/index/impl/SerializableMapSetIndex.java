/*
 * Adds no behaviour to MapSetIndex; it only makes the concurrent-flag constructor public and
 * offers the same two factory methods under the serializable index type.
 */
package org.zallalix.index.impl;

import org.zallalix.index.Factory;
import org.zallalix.index.IEntrySet;
import org.zallalix.index.ISerializableMapSetIndex;

/**
 * A {@link MapSetIndex} typed as {@link ISerializableMapSetIndex}.
 */
public class SerializableMapSetIndex<K, E> extends MapSetIndex<K, E> implements
		ISerializableMapSetIndex<K, E> {
	
	private static final long serialVersionUID = 1L;
	
	public SerializableMapSetIndex(Factory<IEntrySet<E>> entrySetFactory) {
		super(entrySetFactory, false);
	}
	
	public SerializableMapSetIndex(Factory<IEntrySet<E>> entrySetFactory, boolean concurrent) {
		super(entrySetFactory, concurrent);
	}
	
	/**
	 * Both factory methods build non-concurrent instances, one with a FastEntrySetFactory and one
	 * with a SmallEntrySetFactory.
	 */
	public static <K, E> SerializableMapSetIndex<K, E> createWithFastEntrySets() {
		return new SerializableMapSetIndex<K, E>(new FastEntrySetFactory<E>());
	}
	
	public static <K, E> SerializableMapSetIndex<K, E> createWithSmallEntrySets() {
		return new SerializableMapSetIndex<K, E>(new SmallEntrySetFactory<E>());
	}
	
}
