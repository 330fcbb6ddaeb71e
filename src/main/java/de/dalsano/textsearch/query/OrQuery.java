/*
 * Combines sub-queries as a union. With none it yields nothing, and with one it hands off to that
 * sub-query directly. Otherwise it runs every sub-query to a set and merges them into a new
 * HashSet. Both execute and executeToSet run all sub-queries eagerly before returning, and execute
 * only wraps the merged set's iterator.
 */
package de.dalsano.textsearch.query;

import com.google.gwt.thirdparty.guava.common.base.Joiner;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.zallalix.index.iterator.ClosableIterator;
import org.zallalix.index.iterator.ClosableIteratorAdapter;
import org.zallalix.index.iterator.Iterators;

public class OrQuery<V> extends AbstractCombinedQuery<V> implements IQuery<V> {
    
    public static <V>OrQuery<V> create(IQuery<V> subQuery){
        return new OrQuery<V>().or(subQuery);
    }
    
    public static <V>OrQuery<V> create(){
        return new OrQuery<V>();
    }
    
    /**
     * Appends in call order and returns this, so calls chain like OrQuery.create(a).or(b).or(c).
     */
    public OrQuery<V> or(IQuery<V> subQuery){
        add(subQuery);
        return this;
    }
    
    @Override
    public Set<V> executeToSet() {
        switch(this.queries.size()){
            
            case 0:
                return Collections.emptySet();
                
            case 1:
                // The sub-query's own set is returned as is, not copied.
                return this.queries.get(0).executeToSet();
                
            default:
                Set<V> firstSet = this.queries.get(0).executeToSet();
                // The first set is copied rather than extended, so a sub-query result such as the
                // immutable Collections.emptySet is never modified here.
                Set<V> result = new HashSet<V>(firstSet.size());
                result.addAll(firstSet);
                for (int i = 1 ; i< this.queries.size(); i++){
                    Set<V> ithSet = this.queries.get(i).executeToSet();
                    // Values present in several sub-queries collapse into one entry by equals and
                    // hashCode.
                    result.addAll(ithSet);
                }

                return result;
        }
    }

    
    @Override
    public String toString(){
        StringBuilder b = new StringBuilder();
        b.append("(");
        // Each sub-query renders through its toString, e.g. (a OR b), and nested combined queries
        // add their own parentheses.
        Joiner.on(" OR ").appendTo(b,this.queries);
        b.append(")");
        return b.toString(); 
    }

    @Override
    public ClosableIterator<V> execute() {
        switch(this.queries.size()){
            
            case 0:
                return Iterators.none();
                
            case 1:
                return this.queries.get(0).execute();
                
            default:
                // Even here the union is fully materialized, the same as in executeToSet;
                // iteration order is the HashSet's, not sub-query order.
                Set<V> firstSet = this.queries.get(0).executeToSet();
                Set<V> result = new HashSet<V>(firstSet.size());
                result.addAll(firstSet);
                for (int i = 1 ; i< this.queries.size(); i++){
                    Set<V> ithSet = this.queries.get(i).executeToSet();
                    result.addAll(ithSet);
                }
                return new ClosableIteratorAdapter<V>(result.iterator());
        }

    }
    
}
