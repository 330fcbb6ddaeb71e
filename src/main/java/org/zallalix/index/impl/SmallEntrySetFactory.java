/*
 * Supplies the raw sets behind entry sets: a CopyOnWriteArraySet when the concurrent flag passed
 * to the superclass is set, otherwise a SmallFastListBasedSet starting with room for two elements.
 */
package org.zallalix.index.impl;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Memory-lean list-based entry sets, for few entries per key.
 */
public class SmallEntrySetFactory<E> extends AbstractEntrySetFactory<E> {
	
	private static final long serialVersionUID = 1L;
	
	public SmallEntrySetFactory() {
		this(false);
	}
	
	public SmallEntrySetFactory(boolean concurrent) {
		super(concurrent);
	}
	
	@Override
	Set<E> createSet() {
		return this.concurrent ? new CopyOnWriteArraySet<E>() : new SmallFastListBasedSet<E>(2);
	}
	
}
