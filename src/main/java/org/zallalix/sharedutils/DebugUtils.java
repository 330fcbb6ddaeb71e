package org.zallalix.sharedutils;

import java.util.Iterator;

/**
 * Renders collections and iterators for log messages.
 */
public class DebugUtils {

	/** consumes the iterator; "{a, b}" */
	public static String toString(Iterator<?> it) {
		StringBuilder b = new StringBuilder("{");
		while(it.hasNext()) {
			b.append(it.next());
			if(it.hasNext())
				b.append(", ");
		}
		return b.append('}').toString();
	}

	public static String toString(Iterable<?> iterable) {
		return toString(iterable.iterator());
	}
}
