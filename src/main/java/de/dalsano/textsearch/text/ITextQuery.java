package de.dalsano.textsearch.text;

import de.dalsano.textsearch.query.IQuery;

import java.util.List;

/**
 * A full-text query; phrase, words and fragments are what scorers compare a result's text with.
 * 
 * @param <V> indexed value
 */
public interface ITextQuery<V> extends IQuery<V> {

	/**
	 * @return the query text as given
	 */
	String getPhrase();

	/**
	 * @return the words of the phrase (split at white space)
	 */
	List<String> getWords();

	/**
	 * @return the fragments of the phrase (split at punctuation and camel case)
	 */
	List<String> getFragments();

}
