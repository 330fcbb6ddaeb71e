package org.zallalix.index.impl;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Hash-based entry sets that hold their entries weakly: an entry no longer referenced elsewhere
 * disappears.
 */
public class FastWeakEntrySetFactory<E> extends AbstractEntrySetFactory<E> {
	
	private static final long serialVersionUID = 1L;
	
	public FastWeakEntrySetFactory() {
		super(false);
	}
	
	@Override
	Set<E> createSet() {
		return Collections.newSetFromMap(new WeakHashMap<E, Boolean>());
	}
	
}
