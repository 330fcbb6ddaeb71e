/*
 * Contract for splitting one string into a SplitResult of pieces.
 */
package de.dalsano.textsearch.tokenize;

import com.google.gwt.regexp.shared.SplitResult;

public interface ITokenizer {

	SplitResult split(String term);

}
