/*
 * Keeps a per-query result cap for subclasses, defaulting to Integer.MAX_VALUE, which counts as no
 * limit.
 */
package de.dalsano.textsearch.query;

public abstract class AbstractQuery<V> implements IQuery<V> {
    
    private int maxResults = Integer.MAX_VALUE;
    
    protected AbstractQuery() {
        
    }

    @Override
    public AbstractQuery<V> setMaxResults(int maxResults) {
        this.maxResults = maxResults;
        return this;
    }

    public int getMaxResults() {
        return this.maxResults;
    }

    public boolean isLimited() {
        // Any value below MAX_VALUE, even zero or negative, counts as limited.
        return getMaxResults() < Integer.MAX_VALUE;
    }
    
}
