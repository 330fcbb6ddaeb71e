package de.dalsano.tokenpipe;

import java.util.Map;

import org.zallalix.index.query.Pair;

/**
 * A token has a kind, a type, characters (i.e. content) and optionally context,
 * i.e. attributes.
 * 
 * 
 */
public interface IToken {

	public enum Kind {
		Content, End, Start
	}

	void addContext(String name, String value);

	/**
	 * @return content of token in characters - atomic tokens like entities in
	 *         HTML have no characters
	 */
	String getChars();

	/**
	 * Token returns 0 for a missing key and throws IllegalStateException for a non-integer value.
	 */
	int getContextAsInt(String key) throws IllegalStateException;

	boolean getContextAsBoolean(String key);

	Map<String, String> getContextAsMap();

	/**
	 * @param additionalAttributes
	 *            to add
	 * @return context including what was passed in
	 */
	Pair<String, String>[] getContextAsPairsAndAdd(Pair<String, String>... additionalAttributes);

	String getContextAsString(String key, String defaultValue);

	IToken.Kind getKind();

	IToken getSource();

	/**
	 * Only end tokens carry a start token, and Token asserts this when it is read.
	 */
	IToken getStartToken();

	/**
	 * @return the token type e.g. 'em'
	 */
	String getType();

	boolean isContent();

	boolean isEnd();

	boolean isStart();

	/**
	 * Token returns -1 when the characters are null, which keeps it apart from 0 for empty
	 * characters.
	 */
	int length();

	void setSource(IToken source);

	void setStartToken(IToken startToken);

	@Override
	String toString();

	String toString(int maxContentLen, boolean separateLines);

}
