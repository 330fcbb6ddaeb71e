package org.zallalix.index.impl;

import java.util.Arrays;

import org.zallalix.index.Factory;
import org.zallalix.index.IEntrySet;

/**
 * Helpers on entry sets.
 */
public final class EntrySets {
	
	private EntrySets() {
	}
	
	/**
	 * @param a may be null
	 * @param b may be null
	 * @return a new entry set from the factory with the entries of both, or null if both are null
	 */
	public static <E> IEntrySet<E> merge(IEntrySet<E> a, IEntrySet<E> b, Factory<IEntrySet<E>> factory) {
		if(a == null && b == null)
			return null;
		IEntrySet<E> result = factory.createInstance();
		for(IEntrySet<E> s : Arrays.asList(a, b)) {
			if(s != null)
				for(E e : s)
					result.index(e);
		}
		return result;
	}
	
}
