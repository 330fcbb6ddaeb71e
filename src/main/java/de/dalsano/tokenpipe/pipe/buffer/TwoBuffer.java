package de.dalsano.tokenpipe.pipe.buffer;

import de.dalsano.tokenpipe.IToken.Kind;
import de.dalsano.tokenpipe.Pipes;

import org.zallalix.index.query.Pair;

/**
 * Two texts in front of a {@link TokenBuffer}: the current content and the look-back, i.e.
 * markers held back until it is clear what they are. Content goes to the buffer as a Content
 * token, the look-back as the chars of a Start or End token.
 */
public class TwoBuffer {

	final String label;

	final TokenBuffer out;

	final StringBuilder current = new StringBuilder();

	private final StringBuilder lookBack = new StringBuilder();

	/**
	 * @param label for debugging
	 * @param out receives the tokens
	 */
	public TwoBuffer(final String label, final TokenBuffer out) {
		this.label = label;
		this.out = out;
	}

	public void lookBack(final int codepoint) {
		this.lookBack.appendCodePoint(codepoint);
	}

	public void lookBack(final String s) {
		this.lookBack.append(s);
	}

	public void continueCurrentToken(final int codepoint) {
		this.current.appendCodePoint(codepoint);
	}

	public void continueCurrentToken(final String s) {
		this.current.append(s);
	}

	/** Moves the look-back to the end of the current content. */
	public void flushLookback() {
		this.current.append(this.lookBack);
		this.lookBack.setLength(0);
	}

	/** Buffers the current content as a Content token, unless it is empty, and clears it. */
	@SafeVarargs
	public final void fireCurrentContentToBuffer(final String type, final Pair<String, String>... context) {
		if (this.current.length() == 0) {
			return;
		}
		this.out.fireToken(Pipes.token(Kind.Content, type, this.current.toString(), context));
		this.current.setLength(0);
	}

	/** Buffers a Start token whose chars are the (possibly empty) look-back, and clears it. */
	@SafeVarargs
	public final void fireLookBackAsStartToBuffer(final String type, final Pair<String, String>... context) {
		fireLookBack(Kind.Start, type, context);
	}

	/** Buffers an End token whose chars are the (possibly empty) look-back, and clears it. */
	@SafeVarargs
	public final void fireLookBackAsEndToBuffer(final String type, final Pair<String, String>... context) {
		fireLookBack(Kind.End, type, context);
	}

	private void fireLookBack(final Kind kind, final String type, final Pair<String, String>[] context) {
		this.out.fireToken(Pipes.token(kind, type, this.lookBack.toString(), context));
		this.lookBack.setLength(0);
	}

	public int currentTokenLength() {
		return this.current.length();
	}

	public int lookBackLenght() {
		return this.lookBack.length();
	}

	/** Drops the current content and the look-back. */
	public void clearBuffers() {
		this.current.setLength(0);
		this.lookBack.setLength(0);
	}

	@Override
	public String toString() {
		return this.label + "[current='" + this.current + "' lookBack='" + this.lookBack + "' " + this.out + "]";
	}

}
