/*
 * Combines several queries of one value type into a single query. A result limit set with
 * setMaxResults is passed to each sub-query, including sub-queries appended later. execute streams
 * the sub-query results one after another. executeToSet collects distinct values and can stop
 * early when the limit is reached.
 */
package de.dalsano.mybase.model.search;

import com.google.gwt.thirdparty.guava.common.base.Joiner;

import de.dalsano.textsearch.query.IQuery;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.zallalix.index.iterator.ClosableIterator;
import org.zallalix.index.iterator.ITransformer;
import org.zallalix.index.iterator.Iterators;

/**
 * @param Q
 *            type of sub-query
 * @param V
 *            type of return values
 */
public class ConcatQuery<V, Q extends IQuery<V>> implements IQuery<V> {

    /**
     * Order of appending is the order in which execute and executeToSet visit the sub-queries.
     */
    protected List<Q> subQueries = new ArrayList<Q>();

    /**
     * A negative value means no limit has been set, so sub-queries keep their own limits.
     */
    private int maxResults = -1;

    /**
     * A limit set before this call is copied onto the new sub-query, so the order of setMaxResults
     * and appendSubQuery does not matter.
     */
    public void appendSubQuery(Q subQuery) {
        this.subQueries.add(subQuery);
        if (this.maxResults >= 0) {
            subQuery.setMaxResults(this.maxResults);
        }
    }

    /**
     * @return all results as a set
     */
    public Set<V> executeToSet() {
        // A HashSet drops duplicate values across sub-queries; with maxResults 5 it returns as
        // soon as 5 distinct values are held, even in the middle of a sub-query.
        Set<V> result = new HashSet<V>();
        for (IQuery<V> subQuery : this.subQueries) {
            ClosableIterator<V> subIt = subQuery.execute();
            try {
                while (subIt.hasNext()) {
                    V v = subIt.next();
                    result.add(v);
                    if (this.maxResults >= 0 && result.size() >= this.maxResults) {
                        return result;
                    }
                }
            } finally {
                // Runs on the early return too, so each opened sub-iterator is closed.
                subIt.close();
            }
        }
        return result;
    }

    @Override
    public ClosableIterator<V> execute() {

        // Sub-queries are executed lazily as the cascade reaches them; the overall limit is
        // applied only per sub-query here, not across them.
        return Iterators.cascade(this.subQueries.iterator(),
                new ITransformer<Q, Iterator<V>>() {

                    @Override
                    public Iterator<V> transform(Q in) {
                        return in.execute();
                    }

                });

    }

    @Override
    public IQuery<V> setMaxResults(int maxResults) {
        // Stored for later appends as well as pushed to the current sub-queries.
        this.maxResults = maxResults;
        for (IQuery<V> subQuery : this.subQueries) {
            subQuery.setMaxResults(maxResults);
        }
        return this;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ConcatQuery with subQueries: {");
        Joiner.on("}, {").appendTo(b, this.subQueries);
        b.append("}");
        return b.toString();
    }
}
