/*
 * A mutable token built only through create. It holds a kind, a type, optional chars and a
 * string-keyed context map. The typed getters read context values and fall back to a default when
 * a key is missing. toString renders the token as a tag-like line and recurses into its source
 * token. End tokens can be linked to their start token through setStartToken.
 */
package de.dalsano.tokenpipe;

import de.dalsano.texthtml.text.TextTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.zallalix.index.impl.trie.SortedArrayMap;
import org.zallalix.index.query.Pair;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

public class Token implements IToken {

	private final static Logger log = LoggerFactory.getLogger(Token.class);

	@SafeVarargs
	public static Token create(final Kind kind, final String type, final String chars,
			final Pair<String, String>... context) {
		final Token token = new Token();
		token.kind = kind;
		token.type = type;
		token.chars = chars;
		token.context = new SortedArrayMap<String, String>(1);
		for (Pair<String, String> pair : context) {
			// Keys are interned. A later pair with a key that was already used replaces the
			// earlier value, so the last duplicate wins.
			token.context.put(pair.getFirst().intern(), pair.getSecond());
		}
		return token;
	}

	private String chars;

	private Map<String, String> context;

	private Kind kind;

	/**
	 * Set only through setSource. toString renders it recursively, so a chain of sources prints
	 * nested.
	 */
	private IToken source; /*
							 * Where this token came from . Just for debugging.
							 */

	private IToken startToken; /* only set for end tokens */

	private String type;

	/**
	 * Private so that instances come only from create, which always sets up the context map.
	 */
	private Token() {
	}

	@Override
	public void addContext(final String name, final String value) {
		this.context.put(name, value);
	}

	/**
	 * @return content of token in characters - atomic tokens like entities in
	 *         HTML have no characters
	 */
	@Override
	public String getChars() {
		return this.chars;
	}

	@Override
	public int getContextAsInt(final String key) throws IllegalStateException {
		final String value = this.context.get(key);
		if (value == null) {
			log.debug("found no key '" + key + "' in token " + this);
			// A missing key gives 0 after a debug log, so callers cannot tell an absent key from a
			// stored "0". A non-numeric value such as "abc" throws IllegalStateException wrapping
			// the NumberFormatException.
			return 0;
		}
		try {
			return Integer.parseInt(value);
		} catch (final NumberFormatException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean getContextAsBoolean(final String key) {
		final String value = this.context.get(key);
		if (value == null) {
			log.debug("found no key '" + key + "' in token " + this);
			return false;
		}
		// Boolean.parseBoolean is true only for "true" in any letter case, so "yes" or "1" give
		// false.
		return Boolean.parseBoolean(value);
	}

	@Override
	public Map<String, String> getContextAsMap() {
		// Returns the live map, so changes made through it alter this token's context.
		return this.context;
	}

	@SafeVarargs
	@Override
	public final Pair<String, String>[] getContextAsPairsAndAdd(final Pair<String, String>... pairs) {
		final List<Pair<String, String>> all = new ArrayList<Pair<String, String>>();
		for (Pair<String, String> pair : pairs) {
			all.add(pair);
		}
		// The passed pairs come first and the token's own entries follow. Duplicate keys stay in
		// the array; when the result goes into Token.create, the existing context overrides the
		// added pairs.
		for (final Entry<String, String> e : this.context.entrySet()) {
			all.add(new Pair<String, String>(e.getKey(), e.getValue()));
		}
		return all.toArray(new Pair[0]);
	}

	@Override
	public String getContextAsString(final String key, final String defaultValue) {
		assert key != null;
		String val = this.context.get(key);
		return val == null ? defaultValue : val;
	}

	@Override
	public Kind getKind() {
		return this.kind;
	}

	@Override
	public IToken getSource() {
		return this.source;
	}

	@Override
	public IToken getStartToken() {
		// With assertions on, end tokens must already have a start token and tokens of any other
		// kind must not.
		assert this.isEnd() == (this.startToken != null);
		return this.startToken;
	}

	/**
	 * @return the token type e.g. 'em'
	 */
	@Override
	public String getType() {
		return this.type;
	}

	@Override
	public boolean isContent() {
		return this.getKind() == Kind.Content;
	}

	@Override
	public boolean isEnd() {
		return this.getKind() == Kind.End;
	}

	@Override
	public boolean isStart() {
		return this.getKind() == Kind.Start;
	}

	@Override
	public int length() {
		// Returns -1 for null chars, so atomic tokens are told apart from an empty string, which
		// gives 0.
		return this.getChars() == null ? -1 : this.getChars().length();
	}

	@Override
	public void setSource(final IToken source) {
		assert this != source;
		assert source != null;
		this.source = source;
	}

	@Override
	public void setStartToken(final IToken startToken) {
		assert startToken != null;
		assert this != startToken;
		assert this.isEnd();
		this.startToken = startToken;
	}

	@Override
	public String toString() {
		return toString(-1, true);
	}

	@Override
	public String toString(int maxContentLen, boolean realLineBreaks) {
		final String content = TextTool.toLimitedString(this.getChars(), maxContentLen);
		StringBuilder buf = new StringBuilder();
		switch (this.kind) {
		case Start:
			buf.append("<");
			buf.append(this.type);
			if (content != null) {
				buf.append(" start='");
				buf.append(TextTool.foldLineBreaks(content));
				buf.append("'");
			}
			break;
		case End:
			buf.append("</" + this.type);
			if (content != null) {
				buf.append(" end='" + TextTool.foldLineBreaks(content) + "'");
			}
			break;
		case Content:
			buf.append("<CONTENT-" + this.type + ">");

			// Only content tokens honour realLineBreaks; the chars of start and end tokens always
			// have their line breaks folded.
			if (!realLineBreaks) {
				buf.append(TextTool.foldLineBreaks(content));
			} else {
				buf.append(content);
			}

			buf.append("</ CONTENT-" + this.type);
			break;
		}
		// Context attributes follow for every kind, before the closing '>'.
		for (final Entry<String, String> e : this.context.entrySet()) {
			buf.append(" " + e.getKey() + "='" + e.getValue() + "'");
		}
		buf.append(">");
		// The source token is rendered on an indented new line with the same limits.
		if (this.source != null) {
			buf.append("\n                     SOURCE=["
					+ this.source.toString(maxContentLen, realLineBreaks) + "]");
		}
		return buf.toString();
	}

}
