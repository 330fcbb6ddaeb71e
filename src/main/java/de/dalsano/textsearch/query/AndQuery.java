package de.dalsano.textsearch.query;

import com.google.gwt.thirdparty.guava.common.base.Joiner;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.zallalix.index.iterator.ClosableIterator;
import org.zallalix.index.iterator.ClosableIteratorAdapter;
import org.zallalix.index.iterator.Iterators;

public class AndQuery<V> extends AbstractCombinedQuery<V> implements IQuery<V>{
    
    /**
     * Starts with one sub-query. A query from create() with no sub-query returns nothing when
     * executed.
     */
    public static <V>AndQuery<V> create(IQuery<V> subQuery){
        return new AndQuery<V>().and(subQuery);
    }
    
    public static <V>AndQuery<V> create(){
        return new AndQuery<V>();
    }
    
    public AndQuery<V> and(IQuery<V> subQuery){
        add(subQuery);
        return this;
    }
    
    @Override
    public String toString(){
        StringBuilder b = new StringBuilder();
        b.append("(");
        // Each sub-query renders through its own toString, so nesting shows as nested brackets,
        // e.g. "(a AND (b OR c))". Joiner throws on a null sub-query.
        Joiner.on(" AND ").appendTo(b,this.queries);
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
            /* iterative intersection is brute force, but it requires each
             * execution to be completed before the next intersection can begin.
             * Might require all result sets to be held in memory at the same
             * time. Hopefully not.
             */
           
            /* could optimize by iterating over smallest set and checking
             * whether each element is in the others. less memory, however
             * more CPU-intensive.
             */
            Set<V> intersection = intersect(this.queries);
            // The whole intersection is built in memory before the first element is returned.
            return new ClosableIteratorAdapter<V>(intersection.iterator());
        }
    }

    @Override
    public Set<V> executeToSet() {
        switch(this.queries.size()){
            
        case 0:
            return Collections.emptySet();
            
        case 1:
            // The set is returned as-is, not copied, so the caller gets the sub-query's own set.
            return this.queries.get(0).executeToSet();
            
        default:
            /* iterative intersection is brute force, but it requires each
             * execution to be completed before the next intersection can begin.
             * Might require all result sets to be held in memory at the same
             * time. Hopefully not.
             */
           
            /* could optimize by iterating over smallest set and checking
             * whether each element is in the others. less memory, however
             * more CPU-intensive.
             */
            return intersect(this.queries);
        }
    }
    
    private Set<V> intersect(List<IQuery<V>> queries) {
        
        int k = 0;
        
        /* find first result set and store it */
        
        Set<V> firstSet = null;
        // Leading sub-queries that return a null set are skipped, and k ends just past the first
        // one that returns a set.
        while(firstSet==null && k < this.queries.size()){
            IQuery<V> firstQuery = this.queries.get(k);
            firstSet = firstQuery.executeToSet();
            /* might actually return no results for first query. */
            k++;
        }
        
        /* all queries guaranteed to be executed or aborted already. For no case
         * will execute() ever be called twice within this loop. */
        if (firstSet == null){
            return Collections.emptySet();
        }
        assert firstSet != null;
        
        // The first set is copied so that retainAll never alters a set owned by a sub-query.
        Set<V> result = new HashSet<V>(firstSet.size());
        result.addAll(firstSet);
        // Starting at k means every sub-query is executed at most once in total.
        for(int i = k; i< this.queries.size(); i++){
            Set<V> ithSet = this.queries.get(i).executeToSet();
            // A null set is ignored, so it acts as no constraint rather than as an empty result.
            if (ithSet != null)
                result.retainAll(ithSet);
        }

        return result;
    }
   
}
