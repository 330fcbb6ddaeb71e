/*
 * Holds named TextIndex buckets in one map and lets callers search one or several of them
 * together. Buckets are created by the constructor or on demand by getOrCreateBucket and are never
 * removed; clear only empties them. createQuery asks each named bucket for its own text query and,
 * when there is more than one bucket, chains them in a ConcatMultiBucketTextQuery. Updates and
 * longest-match lookups go to exactly one named bucket.
 */
package de.dalsano.mybase.model.search;

import de.dalsano.cmodel.fact.ICanDebug;
import de.dalsano.textsearch.text.ITextQuery;
import de.dalsano.textsearch.text.TextIndex;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.zallalix.index.IIndex;
import org.zallalix.index.iterator.IFilter;
import org.zallalix.index.query.Pair;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * A number of {@link TextIndex} buckets which can be searched at once.
 */
public class BucketTextIndex<V extends Serializable> implements IIndex, ICanDebug {

    /**
     * Key is the bucket name; each value is the only TextIndex for that name.
     */
    private final Map<String, TextIndex<V>> bucketMap;

    /**
     * At least one name is required (checked by assertions only); a repeated name maps to the same
     * bucket because creation goes through getOrCreateBucket.
     */
    public BucketTextIndex(String... bucketNames) {
        assert bucketNames != null;
        assert bucketNames.length >= 1;

        this.bucketMap = new HashMap<String, TextIndex<V>>();

        for (int i = 0; i < bucketNames.length; i++) {
            this.getOrCreateBucket(bucketNames[i]);
        }
    }

    /**
     * Buckets stay in the map after clearing, so the names remain valid for queries and updates.
     */
    @Override
    public void clear() {
        for (TextIndex<V> x : this.bucketMap.values()) {
            x.clear();
        }
    }

    /**
     * @return areAllBucketsEmpty
     */
    @Override
    public boolean isEmpty() {
        // Returns false at the first bucket that holds content; a map with no buckets would count
        // as empty.
        for (TextIndex<V> x : this.bucketMap.values()) {
            if (!x.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static final Logger log = LoggerFactory.getLogger(BucketTextIndex.class);

    /**
     * Writes the debug text to the log at info level and returns an empty string rather than the
     * text.
     */
    public String dump() {
        log.info(toDebugString());
        return "";
    }

    @Override
    public String toDebugString() {
        // Each bucket is printed under a header with its name; HashMap iteration gives no fixed
        // bucket order.
        StringBuffer buf = new StringBuffer();
        for (Map.Entry<String, TextIndex<V>> e : this.bucketMap.entrySet()) {
            buf.append("=== Bucket '" + e.getKey() + "' ===\n");
            buf.append(e.getValue().toDebugString());
        }
        return buf.toString();
    }

    public void updateIndex(String oldString, String newString, V id, String bucketName) {
        // oldString is removed and newString added for id in that bucket, by way of
        // updateIndexText.
        getBucket(bucketName).updateIndexText(oldString, newString, id);
    }

    TextIndex<V> getBucket(String bucketName) {
        // With assertions disabled an unknown name returns null, and callers such as updateIndex
        // then fail with a NullPointerException.
        TextIndex<V> textIndex = this.bucketMap.get(bucketName);
        assert textIndex != null : "Found no bucket names '" + bucketName + "'";
        return textIndex;
    }

    /**
     * @param text
     * @param start
     * @param bucketName
     * @return a {@link Pair<Integer,Set>} holding ending index (exclusive) and
     *         the set of elements found
     */
    public Pair<Integer, Set<V>> getLongestMatch(String text, int start, String bucketName) {
        // Reads the map directly without the assertion, so an unknown bucket name gives a
        // NullPointerException.
        return this.bucketMap.get(bucketName).getLongestMatch(text, start);
    }

    /**
     *
     * @param queryPhrase
     * @param optionalValueFilter
     * @param prefixMatch
     * @param bucketNames
     * @return a query object that can query these buckets in arbitrary order.
     */
    public ITextQuery<V> createQuery(String queryPhrase, IFilter<V> optionalValueFilter,
            boolean prefixMatch, String... bucketNames) {

        assert bucketNames != null;
        assert bucketNames.length >= 1;

        // A single bucket returns that bucket's own query unwrapped, so no concatenation wrapper
        // is needed.
        if (bucketNames.length == 1) {
            TextIndex<V> textIndex = getBucket(bucketNames[0]);
            return textIndex.createTextQuery(queryPhrase, optionalValueFilter, prefixMatch);
        }

        // Else: Got more than 1 bucket to search
        ConcatMultiBucketTextQuery<V> multiQuery = new ConcatMultiBucketTextQuery<V>();

        // Sub-queries are appended in the order of bucketNames, which is the order in which
        // results from the buckets are returned.
        for (String bucketName : bucketNames) {
            TextIndex<V> textIndex = getBucket(bucketName);
            // Every bucket uses the caller's prefixMatch too.
            ITextQuery<V> subQuery = textIndex.createTextQuery(queryPhrase, optionalValueFilter,
                    prefixMatch);
            multiQuery.appendSubQuery(subQuery);
        }

        return multiQuery;
    }

    /**
     * @param bucketName
     * @return the index, creates it when necessary.
     */
    public TextIndex<V> getOrCreateBucket(String bucketName) {
        // Creates an empty TextIndex the first time a name is seen; later calls return that same
        // instance.
        TextIndex<V> textIndex = this.bucketMap.get(bucketName);
        if (textIndex == null) {
            textIndex = new TextIndex<V>();
            this.bucketMap.put(bucketName, textIndex);
        }
        return textIndex;
    }
}
