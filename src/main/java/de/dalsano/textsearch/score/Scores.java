/*
 * Turns raw search hits into scored Match objects. For each entity id, it fetches the indexable
 * content through the content resolver and skips ids whose content is null. It passes the rest,
 * with the query's phrase, words and fragments, to the given scorer. The iterator overload
 * collapses repeated ids through a MapIndex, while the set overload relies on the set being
 * distinct. Neither overload sorts matches or drops them by score.
 */
package de.dalsano.textsearch.score;

import de.dalsano.textsearch.Match;
import de.dalsano.textsearch.spi.IContentResolver;
import de.dalsano.textsearch.text.ITextQuery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.zallalix.index.impl.MapIndex;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

public class Scores<V> {
    
    private static final Logger log = LoggerFactory.getLogger(Scores.class);
    
    private final IContentResolver<V> contentResolver;
    
    public Scores(IContentResolver<V> contentResolver) {
        this.contentResolver = contentResolver;
    }
    
    /**
     * Returns a fresh DefaultScorer on each call; since its score method synchronizes per
     * instance, separate scorers don't block each other.
     */
    public IScorer<V> getScorerFulltextDefault() {
        return new DefaultScorer<V>();
    }
    
    /**
     * Repeated ids from the iterator collapse to the higher-scoring Match, and the list order is
     * whatever the map's iterator yields.
     */
    public List<Match<V>> score(ITextQuery<V> textquery, Iterator<V> resultIt, IScorer<V> scorer) {
        
        // use a map to make the result distinct - this might be overkill
        MapIndex<V, Match<V>> map = new MapIndex<V, Match<V>>();
        
        while (resultIt.hasNext()) {
            V id = resultIt.next();
            Match<V> match = new Match<V>(id);
            String content = this.contentResolver.getContentAsStringForTextIndexing(id);
            // Null content is logged as a stale index entry, and that id produces no Match.
            if (content == null) {
                log.warn("Read stale entity from index with ID=[" + id + "]");
                continue;
            }
            scorer.score(match, content, textquery.getPhrase(), textquery.getWords(), textquery.getFragments());
            
            Match<V> existing = map.lookup(id);
            if (existing == null) {
                map.index(id, match);
            } else {
                // same id covered twice ?!?
                log.warn("For ID='" + id + "' have two matches 1=" + existing + " 2=" + match);
                // Only a strictly greater q replaces the stored Match, so on a tie the first one
                // seen is kept.
                if (existing.q() < match.q()) {
                    // keep new
                    map.index(id, match); // overwrite
                } else {
                    // keep old
                }
            }
        }
        
        // TODO remove non-matches
        
        return Iterators.toList(map.iterator());
    }
    
    /**
     * Produces one Match per id with non-null content, in the set's iteration order, with no
     * duplicate check since set elements are distinct.
     */
    public List<Match<V>> score(ITextQuery<V> textquery, Set<V> resultSet, IScorer<V> scorer) {
        List<Match<V>> matches = new ArrayList<Match<V>>(resultSet.size());
        for (V id : resultSet) {
            Match<V> match = new Match<V>(id);
            String content = this.contentResolver.getContentAsStringForTextIndexing(id);
            if (content == null) {
                log.warn("Read stale entity from index with ID=[" + id + "]");
                continue;
            }
            scorer.score(match, content, textquery.getPhrase(), textquery.getWords(), textquery.getFragments());
            matches.add(match);
        }
        return matches;
    }
    
}
