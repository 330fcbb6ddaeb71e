/*
 * Contract for scoring one candidate: implementations write into the given Match from content,
 * phrase, words and fragments.
 */
package de.dalsano.textsearch.score;

import de.dalsano.textsearch.Match;

import java.util.List;

/**
 * @param <V> entity type
 */
public interface IScorer<V> {
    
    void score(Match<V> match, String content, String phrase, List<String> words, List<String> fragments);
    
}
