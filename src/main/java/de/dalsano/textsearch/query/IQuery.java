/*
 * Query yielding values as a set or a closable iterator, with a settable result cap.
 */
package de.dalsano.textsearch.query;

import java.util.Set;

import org.zallalix.index.iterator.ClosableIterator;

public interface IQuery<V> {
    
    Set<V> executeToSet();
    
    ClosableIterator<V> execute();

    IQuery<V> setMaxResults(int maxResults);
    
}
