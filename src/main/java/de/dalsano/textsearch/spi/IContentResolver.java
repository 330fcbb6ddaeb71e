package de.dalsano.textsearch.spi;

/**
 * Resolves an indexed value to its text.
 * 
 * @param <V> indexed value, e.g. an item id
 */
public interface IContentResolver<V> {

	/**
	 * @return the text of the value, or null if the value is unknown or stale
	 */
	String getContentAsStringForTextIndexing(V value);

}
