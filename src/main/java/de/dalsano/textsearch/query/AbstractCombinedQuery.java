/*
 * Base for queries built from sub-queries, which subclasses append through add and combine in
 * insertion order.
 */
package de.dalsano.textsearch.query;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCombinedQuery<V> extends AbstractQuery<V> implements IQuery<V> {
    
    /**
     * Keeps insertion order; add does no null or duplicate check.
     */
    protected List<IQuery<V>> queries = new ArrayList<IQuery<V>>();
    
    protected AbstractCombinedQuery() {
        
    }
    
    protected void add(IQuery<V> subQuery) {
        this.queries.add(subQuery);
    }
    
}
