package de.dalsano.tokenpipe.pipe.buffer;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenStream;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the tokens of one layer back, first in first out, until the pipe flushes them.
 */
public class TokenBuffer {

	private final String label;

	private final List<IToken> tokens = new ArrayList<IToken>();

	/**
	 * @param label for debugging
	 */
	public TokenBuffer(final String label) {
		this.label = label;
	}

	/** Appends the token to the buffer. */
	public void fireToken(final IToken token) {
		this.tokens.add(token);
	}

	/** Fires all buffered tokens in order and empties the buffer. */
	public void flushTokenBufferAndFireTokens(final ITokenStream stream) {
		List<IToken> out = new ArrayList<IToken>(this.tokens);
		this.tokens.clear();
		for (IToken t : out) {
			stream.fireToken(t);
		}
	}

	/**
	 * @return the live token buffered last with this type, or null
	 */
	public IToken getBufferedTokenOfType(final String type) {
		for (int i = this.tokens.size() - 1; i >= 0; i--) {
			if (this.tokens.get(i).getType().equals(type)) {
				return this.tokens.get(i);
			}
		}
		return null;
	}

	/** Joins the chars of all buffered tokens in order and empties the buffer. */
	String takeCharsAndClear() {
		StringBuilder b = new StringBuilder();
		for (IToken t : this.tokens) {
			if (t.getChars() != null) {
				b.append(t.getChars());
			}
		}
		this.tokens.clear();
		return b.toString();
	}

	@Override
	public String toString() {
		return this.label + this.tokens;
	}

}
