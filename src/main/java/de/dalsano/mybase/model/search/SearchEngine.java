/*
 * Runs full-text and auto-completion searches over three text buckets: item content, property
 * content and wiki text. The constructor creates those buckets and a Scores helper over the same
 * content resolver, so scoring and the filters read the same content. Each search builds a text
 * query through BucketTextIndex, limits it, executes it, scores the results with the default
 * full-text scorer and sorts them with a comparator that uses the content resolver. The filter
 * factories read each id's content at match time. Callers fill the buckets through
 * getOrCreateBucket or getTextIndexBucket.
 */
package de.dalsano.mybase.model.search;

import de.dalsano.itemset.IItemSet;
import de.dalsano.mybase.model.api.ITripleStats;
import de.dalsano.texthtml.text.TextTool;
import de.dalsano.textsearch.Match;
import de.dalsano.textsearch.score.Scores;
import de.dalsano.textsearch.spi.IContentResolver;
import de.dalsano.textsearch.text.ITextQuery;
import de.dalsano.textsearch.text.TextIndex;

import java.util.Collections;
import java.util.List;

import org.zallalix.annotations.Setting;
import org.zallalix.base.XId;
import org.zallalix.index.iterator.ClosableIterator;
import org.zallalix.index.iterator.IFilter;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

public class SearchEngine {

    private static final transient Logger log = LoggerFactory
            .getLogger(SearchEngine.class);

    /** max. search results */
    @Setting("max. number of items in auto-completion results")
    public static final int MAX_ITEM_RESULTS = 50;

    /**
     * These three names are the only buckets the constructor creates and the only names the
     * searches query.
     */
    public static final String BUCKET_ITEMCONTENT = "itemContent";

    public static final String BUCKET_PROPERTYCONTENT = "propertyContent";

    public static final String BUCKET_WIKITEXT = "wikiText";

    private transient IContentResolver<XId> contentResolver;

    private transient Scores<XId> scores;

    /**
     * Always built with the three bucket constants, whatever bucketNames the constructor receives.
     */
    private final BucketTextIndex<XId> textIndexBuckets;

    /**
     * Used only when building a filter from a result type; setTripleStats can replace it later,
     * and the next search uses the new value.
     */
    private ITripleStats tripleStats;

    /**
     * Gives ten times the limit, e.g. 50 gives 500; Integer.MAX_VALUE is kept as is to avoid
     * overflow, but inputs above Integer.MAX_VALUE / 10 still wrap, e.g. 300000000 gives
     * -1294967296.
     */
    private static int bufferSize(int maxResults) {
        return maxResults == Integer.MAX_VALUE ? Integer.MAX_VALUE : maxResults * 10;
    }

    public SearchEngine(IContentResolver<XId> contentResolver, ITripleStats tripleStats,
            IItemSet itemSet, String... bucketNames) {

        SearchEngine.log.debug("Init search engine");

        this.contentResolver = contentResolver;

        setTripleStats(tripleStats);

        this.textIndexBuckets = new BucketTextIndex<XId>(BUCKET_ITEMCONTENT, BUCKET_PROPERTYCONTENT,
                BUCKET_WIKITEXT);

        this.scores = new Scores<XId>(this.contentResolver);

        SearchEngine.log.debug("Search engine ready");

    }

    public void setTripleStats(ITripleStats tripleStats) {
        this.tripleStats = tripleStats;
    }

    public void clear() {
        this.textIndexBuckets.clear();
    }

    /**
     * Content is fetched for each id as the filter is applied; an id with no content never
     * matches.
     */
    public IFilter<XId> createFilterContains(final String query, final boolean caseMatters) {
        return new IFilter<XId>() {

            @Override
            public boolean matches(XId id) {
                String content = SearchEngine.this.contentResolver
                        .getContentAsStringForTextIndexing(id);
                if (content == null) {
                    return false;
                }
                assert content != null : "no content for id '" + id + "' on query '" + query + "'";
                return TextTool.contains(content, query, caseMatters);
            }

        };
    }

    /**
     * An id with no content is logged and tested against its own string form instead, so it can
     * still match.
     */
    public IFilter<XId> createFilterStartsWith(final String query, final boolean caseMatters,
            final boolean includeQuery) {
        return new IFilter<XId>() {

            @Override
            public boolean matches(XId id) {

                String content = SearchEngine.this.contentResolver
                        .getContentAsStringForTextIndexing(id);

                if (content == null) {
                    log.warn("content for id '" + id + "' was null");
                    content = id.toString();
                }

                assert content != null : "content for id '" + id + "' was null";
                boolean startsWith = TextTool.startsWith(content, query, caseMatters);
                // Equality is always called with false rather than caseMatters, whatever the
                // caller passed.
                boolean equalsQuery = TextTool.equals(content, query, false);

                // Accepts content that starts with the query; content equal to the query passes
                // only when includeQuery is true, e.g. query "ab" accepts "abc", but accepts "ab"
                // only with includeQuery.
                return startsWith & (!equalsQuery || includeQuery);
            };

        };
    }

    public void dump() {
        this.textIndexBuckets.dump();
    }

    public IContentResolver<XId> getContentResolver() {
        return contentResolver;
    }

    /**
     * Searches the item content bucket for auto-completion.
     *
     * @param queryPhrase
     *            the query text
     * @param maxResults
     *            max. results
     * @param matchFilter
     *            optional filter to limit matches like "beginsWith"
     * @param optionalValueFilter
     * @return a list of matches
     */
    public List<Match<XId>> searchItemsAutocomplete(String queryPhrase, int maxResults,
            final IFilter<XId> matchFilter, final IFilter<XId> optionalValueFilter) {
        assert queryPhrase != null;

        boolean prefixMatch = true; // make it a prefixMatch

        // Only the item content bucket is searched, so this goes straight to that bucket's own
        // query; matchFilter is passed as the value filter.
        ITextQuery<XId> textQuery = this.textIndexBuckets.createQuery(queryPhrase, matchFilter,
                prefixMatch, BUCKET_ITEMCONTENT);
        textQuery.setMaxResults(maxResults);

        // Executed before the try, so a failure here propagates instead of giving an empty list.
        ClosableIterator<XId> resultIt = textQuery.execute();

        try {
            List<Match<XId>> matches = this.scores.score(textQuery, resultIt,
                    this.scores.getScorerFulltextDefault());
            Collections.sort(matches,
                    SearchEngines.createMatchComparator_quality_short(this.contentResolver));
            // Scoring is not limited here, so the sorted list is cut afterwards, e.g. 80 matches
            // with maxResults 50 keeps the first 50; the result is a view of the sorted list.
            return matches.subList(0, Math.min(matches.size(), maxResults));
        } catch (Throwable t) {
            // Any error while scoring or sorting is logged and turned into an empty list; the
            // finally block still closes the iterator.
            log.warn("Error", t);
            return Collections.emptyList();
        } finally {
            resultIt.close();
        }
    }

    /**
     * Full text search in the item content, wiki text and property content
     * buckets.
     *
     * @param query
     * @param maxResults
     *            max. results
     * @param filter
     * @return the scored and sorted matches
     */
    public List<Match<XId>> searchMatches(String query, int maxResults, IFilter<XId> filter) {

        boolean prefixMatch = true; // make it a prefixMatch

        // Buckets are chained in the order item content, wiki text, property content, and each one
        // applies maxResults on its own.
        ITextQuery<XId> textquery = this.textIndexBuckets.createQuery(query, filter, prefixMatch,
                BUCKET_ITEMCONTENT, BUCKET_WIKITEXT, BUCKET_PROPERTYCONTENT);
        textquery.setMaxResults(maxResults);
        ClosableIterator<XId> resultIt = textquery.execute();

        try {
            List<Match<XId>> matches = this.scores.score(textquery, resultIt,
                    this.scores.getScorerFulltextDefault());
            Collections.sort(matches,
                    SearchEngines.createMatchComparator_quality_short(this.contentResolver));
            // Unlike the auto-completion search, the list is not cut to maxResults and errors are
            // not caught.
            return matches;
        } finally {
            resultIt.close();
        }
    }

    /**
     * Like {@link #searchMatches(String, int, IFilter)}, but with a filter
     * derived from the result type.
     *
     * @param query
     * @param maxResults
     * @param resultType
     * @return the scored and sorted matches
     */
    public List<Match<XId>> searchMatches(String query, int maxResults, SearchEngines.ResultFilter resultType) {
        assert query != null;
        // The filter is built from the current tripleStats for each call.
        return searchMatches(query, maxResults, SearchEngines.toFilter(this.tripleStats, resultType));
    }

    @Override
    public String toString() {
        return this.textIndexBuckets.toString();
    }

    /**
     * A bucket created here under a new name is not searched, because each search names its
     * buckets explicitly.
     */
    public TextIndex<XId> getOrCreateBucket(String bucketName) {
        return this.textIndexBuckets.getOrCreateBucket(bucketName);
    }

    public boolean isEmpty() {
        return this.textIndexBuckets.isEmpty();
    }

    public TextIndex<XId> getTextIndexBucket(String bucketName) {
        // An unknown name fails the assertion, or returns null when assertions are disabled.
        return this.textIndexBuckets.getBucket(bucketName);
    }

}
