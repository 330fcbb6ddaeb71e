/*
 * Rewrites the text of each content token through TextTool and re-emits it as a content token with
 * the same type and context, using a LookBackBuffer. The buffer is flushed right after each
 * content token, so nothing stays pending between tokens. Start tokens are fired before the flush
 * and end tokens after it, so content always ends up between its enclosing start and end.
 */
package de.dalsano.tokenpipe.user.pipe;

import de.dalsano.texthtml.text.TextTool;
import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenStream;
import de.dalsano.tokenpipe.pipe.AbstractTokenPipe;
import de.dalsano.tokenpipe.pipe.buffer.LookBackBuffer;
import de.dalsano.tokenpipe.pipe.buffer.TokenBuffer;

import org.zallalix.index.query.Pair;

/**
 * For each content token, escapes like "&amp;" will be materialized to "&" and
 * newlines will be normalized to one style ("\n")
 */

public class EscapeTokenPipe extends AbstractTokenPipe {

	/**
	 * Recreated in onBeforeDocument, so each document starts with an empty buffer.
	 */
	private LookBackBuffer buffer;

	@Override
	public String getLabel() {
		return "escape";
	}

	@Override
	public String[] consumedTokenTypes() {
		return new String[] { "document", "chunk", "string", "pre" };
	}

	@Override
	public String[] producedTokenTypes() {
		return new String[] { "document", "chunk", "inline", "string", "pre" };
	}

	@Override
	public void onBeforeDocument() {
		this.buffer = new LookBackBuffer(getLabel(), new TokenBuffer(getLabel()));
	}

	@Override
	public void onToken(final ITokenStream stream, final IToken token) {
		switch (token.getKind()) {
		case Content:
			// Content tokens are expected to carry text; the assertion reports the whole token if
			// they do not.
			String s = token.getChars();
			assert s != null : "" + token;
			s = TextTool.materializeEscapes(s);
			s = TextTool.normalizeNewlines(s);
			// delay
			this.buffer.continueCurrentToken(s);
			// Re-fires under the original token type with its context pairs, so downstream pipes
			// see the same kind of token, only with rewritten characters.
			this.buffer.fireCurrentContentToBuffer(token.getType(), token.getContextAsPairsAndAdd());
			// Flushing here emits the rewritten token before whatever token arrives next.
			this.buffer.flushTokenBufferAndFireTokens(stream);
			break;
		case Start:
			stream.fireToken(token);
			this.buffer.flushTokenBufferAndFireTokens(stream);
			break;
		case End:
			// Flushing before the end token is fired keeps buffered content inside the element it
			// belongs to.
			this.buffer.flushTokenBufferAndFireTokens(stream);
			stream.fireToken(token);
			break;
		}
	}

}
