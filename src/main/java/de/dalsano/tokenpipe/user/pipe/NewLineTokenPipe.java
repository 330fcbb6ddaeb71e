/*
 * Splits chunk text at newline characters into inline tokens wrapped in line tokens, leaving pre
 * and string tokens in place between them. Every token is collected in a TokenBuffer, with text
 * gathered codepoint by codepoint in a TwoBuffer built over it. Nothing reaches the stream until
 * the document End flushes the buffer. A line is opened right after the document Start, each
 * newline closes the current line and opens the next, and the document End closes the last one.
 */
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
 * produces 'line' tokens around one or more 'inline' tokens
 */
public class NewLineTokenPipe extends AbstractTokenPipe implements ITokenPipe {

	@SuppressWarnings("unused")
	private static final Logger log = LoggerFactory.getLogger(NewLineTokenPipe.class);

	private static final int NEWLINE = '\n';

	@Override
	public String getLabel() {
		return "newline";
	}

	@Override
	public String[] consumedTokenTypes() {
		return new String[] { "document", "chunk", "pre", "string" };
	}

	@Override
	public String[] producedTokenTypes() {
		return new String[] { "document", "chunk", "pre", "string", "inline", "line" };
	}

	private TokenBuffer tokenBuffer;
	private TwoBuffer twoBuffer;

	@Override
	public void onBeforeDocument() {
		this.tokenBuffer = new TokenBuffer(getLabel());
		this.twoBuffer = new TwoBuffer(getLabel(), this.tokenBuffer);
	}

	@Override
	public void onToken(ITokenStream stream, IToken token) {

		switch (token.getType()) {
		case "document":
			switch (token.getKind()) {
			case Start:
				this.tokenBuffer.fireToken(token);
				// Opens the first line right after the document Start, so text before the first
				// newline is inside a line.
				this.twoBuffer.fireLookBackAsStartToBuffer("line", new Pair<String, String>("trace", "onToken-1"));
				break;
			case End:
				// Pending text after the last newline is fired before the final line is closed.
				this.twoBuffer.fireCurrentContentToBuffer("inline", new Pair<String, String>("trace", "onToken-3"));
				this.twoBuffer.fireLookBackAsEndToBuffer("line", new Pair<String, String>("trace", "onToken-2"));
				break;
			}
			break;
		}

		switch (token.getType()) {
		case "document":

			if (token.isEnd()) {
				// The document End is buffered after the closing line, and only then is the whole
				// buffer written to the stream.
				this.tokenBuffer.fireToken(token);
				this.tokenBuffer.flushTokenBufferAndFireTokens(stream);
			}

			break;

		case "chunk":

			// chunk content is handled in onContentCodepoint
			if (!token.isContent()) {
				// Chunk Start and End tokens keep their place around the inlines made from the
				// chunk's text.
				this.tokenBuffer.fireToken(token);
			}
			break;

		default:
			// pre and string tokens go into the buffer unchanged, landing between the surrounding
			// inline tokens.
			this.tokenBuffer.fireToken(token);
			break;
		}
	}

	@Override
	public void onContentCodepoint(ITokenStream stream, int c, int i, IToken token) {

		if (!token.getType().equals("chunk")) {
			return;
		}

		if (c == NEWLINE) {
			// The newline is held as look-back and ends the pending text; "ab\ncd" gives inline
			// "ab", a line end, a line start, and then "cd" later.
			this.twoBuffer.lookBack(c);
			this.twoBuffer.fireCurrentContentToBuffer("inline", new Pair<String, String>("inline-first-child", "true"),
			        new Pair<String, String>("trace", "onContentCodepoint-1"));

			this.twoBuffer.fireLookBackAsEndToBuffer("line", new Pair<String, String>("trace", "onContentCodepoint-2"));
			this.twoBuffer.fireLookBackAsStartToBuffer("line",
			        new Pair<String, String>("trace", "onContentCodepoint-3"));

		} else {
			// Any other codepoint first releases the held look-back, then extends the pending
			// text.
			this.twoBuffer.flushLookback();
			this.twoBuffer.continueCurrentToken(c);
		}
	}

	@Override
	public void onAfterContentToken(ITokenStream stream, IToken token) {

		if (!token.getType().equals("chunk")) {
			return;
		}

		// Text never runs across a chunk boundary, because whatever is pending at the chunk's end
		// becomes its own inline.
		this.twoBuffer.fireCurrentContentToBuffer("inline", new Pair<String, String>("trace", "onAfterContentToken-1"));
	}

}
