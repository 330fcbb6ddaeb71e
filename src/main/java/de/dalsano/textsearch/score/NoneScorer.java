/*
 * Scorer whose score method does nothing, leaving each Match exactly as constructed, so results
 * come back unranked.
 */
package de.dalsano.textsearch.score;

import de.dalsano.textsearch.Match;

import java.util.List;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

public class NoneScorer<V> implements IScorer<V> {
    
    private static final Logger log = LoggerFactory.getLogger(NoneScorer.class);
    
    @Override
    public synchronized void score(Match<V> match, String content, String phrase, List<String> words, List<String> fragments) {
    }
    
}
