/*
 * Supplies hash-based backing sets, concurrent or plain according to the flag.
 */
package org.zallalix.index.impl;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hash-based entry sets with fast contains.
 */
public class FastEntrySetFactory<E> extends AbstractEntrySetFactory<E> {
	
	private static final long serialVersionUID = 1L;
	
	public FastEntrySetFactory() {
		this(false);
	}
	
	public FastEntrySetFactory(boolean concurrent) {
		super(concurrent);
	}
	
	@Override
	Set<E> createSet() {
		// Concurrent sets come from ConcurrentHashMap; plain ones are HashSets with initial
		// capacity 4.
		return this.concurrent ? ConcurrentHashMap.<E> newKeySet() : new HashSet<E>(4);
	}
	
}
