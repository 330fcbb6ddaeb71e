/*
 * Chains text queries, one per bucket, and reports phrase, words and fragments from the first
 * sub-query. With no sub-queries those getters throw IndexOutOfBoundsException.
 */
package de.dalsano.mybase.model.search;

import de.dalsano.textsearch.text.ITextQuery;

import java.util.List;

public class ConcatMultiBucketTextQuery<V> extends ConcatQuery<V, ITextQuery<V>> implements
        ITextQuery<V> {

    @Override
    public String getPhrase() {
        return super.subQueries.get(0).getPhrase();
    }

    @Override
    public List<String> getWords() {
        return super.subQueries.get(0).getWords();
    }

    @Override
    public List<String> getFragments() {
        return super.subQueries.get(0).getFragments();
    }
}
