package de.dalsano.tokenpipe.user.pipe;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenPipe;
import de.dalsano.tokenpipe.ITokenStream;
import de.dalsano.tokenpipe.pipe.AbstractTokenPipe;
import de.dalsano.tokenpipe.pipe.buffer.TokenBuffer;
import de.dalsano.tokenpipe.pipe.buffer.TwoBuffer;

import org.zallalix.index.query.Pair;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Mark key-values, e.g. title: Example
 */

public class KeyValueTokenPipe extends AbstractTokenPipe implements ITokenPipe {

	/**
	 * A per-line state machine. A line resets the mode to Key when it ends.
	 */
	enum Mode {
		/**
		 * Search for key of key-value pair ":" without triggering key mode
		 * because of whitespace in key
		 */
		Key,
		/** Just after colon */
		ValueStart,
		/** Some first tokens after "key:" got parsed */
		ValueContinue,
		/**
		 * Don't replace any text with key & value tokens, line ends or key
		 * succeeded by whitespace
		 */
		NoKeyValueOnThisLine
	}

	private static final Logger log = LoggerFactory.getLogger(KeyValueTokenPipe.class);

	private Mode mode;

	private IToken keyToken;

	private TwoBuffer twoBuffer;

	private TokenBuffer tokenBuffer;

	@Override
	public String getLabel() {
		return "keyvalue";
	}

	@Override
	public String[] consumedTokenTypes() {
		return new String[] { "inline", "line" };
	}

	@Override
	public String[] producedTokenTypes() {
		return new String[] { "inline", "key", "value" };
	}

	@Override
	public void onBeforeDocument() {
		this.mode = Mode.Key;
		this.tokenBuffer = new TokenBuffer(getLabel());
		this.twoBuffer = new TwoBuffer(getLabel(), this.tokenBuffer);
	}

	@Override
	public void onBeforeContentToken(final ITokenStream stream, final IToken token) {
		stream.debug("Before. Mode = " + this.mode + " C=" + this.twoBuffer.currentTokenLength() + " L="
				+ this.twoBuffer.lookBackLenght());
		// A line end closes any pending key-value. In ValueStart, buffered text after the colon is
		// emitted as the value.
		if (token.getType().equals("line") && token.isEnd()) {
			switch (this.mode) {
			case Key:
				break;
			case ValueStart:
				if (this.twoBuffer.currentTokenLength() > 0) {
					// allow inline content between ":" and "\n"?
					this.twoBuffer.fireLookBackAsStartToBuffer("value");
					this.twoBuffer.fireCurrentContentToBuffer("inline");
					this.twoBuffer.fireLookBackAsEndToBuffer("value");
				}
				this.mode = Mode.ValueContinue;
				break;
			case ValueContinue:
				this.twoBuffer.fireLookBackAsEndToBuffer("value");
				break;
			case NoKeyValueOnThisLine:
				break;
			}
			this.mode = Mode.Key;
			return;
		}
		// Any other content token starts with empty buffers, so text from earlier tokens is
		// dropped.
		this.twoBuffer.clearBuffers();
	}

	@Override
	public void onAfterContentToken(final ITokenStream stream, final IToken token) {
		stream.debug("After. Mode = " + this.mode + " C=" + this.twoBuffer.currentTokenLength() + " L="
				+ this.twoBuffer.lookBackLenght());
		if (token.getType().equals("line")) {
			return;
		}
		if (token.getType().equals("inline")) {
			switch (this.mode) {
			case Key:
				// An inline token that ends in Key mode contained no colon. The rest of the line
				// then passes through unchanged.
				this.mode = Mode.NoKeyValueOnThisLine;
				this.tokenBuffer.fireToken(token);
				break;
			case ValueStart:
				// If the value starts in the same token as the colon, only the text after the
				// colon becomes the value. Otherwise the whole next inline token opens the value;
				// so does it when no text follows the colon in its token.
				if (token == this.keyToken) {
					if (this.twoBuffer.currentTokenLength() > 0) {
						this.twoBuffer.fireLookBackAsStartToBuffer("value");
						this.twoBuffer.fireCurrentContentToBuffer("inline");
					} else {
						break;
					}
				} else {
					this.twoBuffer.fireLookBackAsStartToBuffer("value");
					this.tokenBuffer.fireToken(token);
				}
				this.mode = Mode.ValueContinue;
				break;
			case ValueContinue:
			case NoKeyValueOnThisLine:
				this.tokenBuffer.fireToken(token);
			}
		}
	}

	@Override
	public void onContentCodepoint(final ITokenStream stream, final int c, final int i, final IToken token) {
		assert this.mode != null;
		switch (this.mode) {
		case Key:
			// Only the first colon counts. Example: for "title: Example", "title" is emitted as
			// inline content between the key start and key end tokens.
			if (c == ':') {
				this.twoBuffer.fireLookBackAsStartToBuffer("key");
				this.twoBuffer.fireCurrentContentToBuffer("inline");
				this.twoBuffer.lookBack(c);
				this.twoBuffer.fireLookBackAsEndToBuffer("key");
				this.mode = Mode.ValueStart;
				// Remembered so that onAfterContentToken can tell whether the value text began in
				// the same token.
				this.keyToken = token;
			} else {
				this.twoBuffer.continueCurrentToken(c);
			}
			break;
		case ValueStart:
			this.twoBuffer.continueCurrentToken(c);
			break;
		case ValueContinue:
		case NoKeyValueOnThisLine:
			// Once the value has begun, or the line is rejected, codepoints are discarded. Content
			// then flows as whole tokens from onAfterContentToken.
			this.twoBuffer.clearBuffers();
		}
	}

	@Override
	public void onToken(final ITokenStream stream, final IToken token) {
		if (token.getType().equals("document") && token.isEnd()) {
			// Buffered tokens reach the stream only at document end. Other tokens arriving here
			// are not forwarded.
			this.tokenBuffer.flushTokenBufferAndFireTokens(stream);
		}
	}
}
