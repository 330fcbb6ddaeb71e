/*
 * Scans document text codepoint by codepoint and cuts it into chunk tokens and delimited pre and
 * string sections, all through one FourBuffer. The mode field records whether a section is open.
 * Three opening braces start a pre section, ended by three closing braces. One or three double
 * quotes start a string, and a string opened with one quote is abandoned at a newline. A finished
 * section is fired with fireTokens as pre or string, and the FourBuffer's remainder is fired as
 * chunk when the document text ends.
 */
package de.dalsano.tokenpipe.user.pipe;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenPipe;
import de.dalsano.tokenpipe.ITokenStream;
import de.dalsano.tokenpipe.pipe.AbstractTokenPipe;
import de.dalsano.tokenpipe.pipe.buffer.FourBuffer;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Consumes 'document', produces 'pre', 'string' and chunk tokens
 */
public class PreStringTokenPipe2 extends AbstractTokenPipe implements ITokenPipe {

	private static final char CHAR_NEWLINE = '\n';
	private static final char CHAR_DOUBLE_QUOTE = '"';
	private static final char CHAR_BRACE_OPEN = '{';
	private static final char CHAR_BRACE_CLOSE = '}';
	private static final String PRE_END = CHAR_BRACE_CLOSE + "" + CHAR_BRACE_CLOSE + CHAR_BRACE_CLOSE;
	private static final String PRE_START = CHAR_BRACE_OPEN + "" + CHAR_BRACE_OPEN + CHAR_BRACE_OPEN;
	private static final String STRING_SINGLELINE_DELIM = "" + CHAR_DOUBLE_QUOTE;
	private static final String STRING_MULTILINE_DELIM = STRING_SINGLELINE_DELIM + STRING_SINGLELINE_DELIM
	        + STRING_SINGLELINE_DELIM;

	/**
	 * Block is plain text, possibly with a partly read opening marker; StringStarted and
	 * PreStarted mean a section's content is being collected.
	 */
	enum Mode {
		Block, StringStarted, PreStarted
	}

	private Mode mode;

	public PreStringTokenPipe2() {
	}

	private FourBuffer fourBuffer;

	@Override
	public String getLabel() {
		return "pre-string";
	}

	@Override
	public String[] consumedTokenTypes() {
		return new String[] { "document" };
	}

	@Override
	public String[] producedTokenTypes() {
		return new String[] { "document", "pre", "string", "chunk" };
	}

	@Override
	public void onBeforeDocument() {
		this.fourBuffer = new FourBuffer(getLabel());
	}

	@Override
	public void onBeforeContentToken(ITokenStream stream, IToken token) {
		assert token.getType().equals("document");
		assert token.getChars() != null : token;

		// Marks the document token as handled by this pipe and starts each document's text in
		// Block mode.
		token.addContext(getLabel(), "processed");
		this.mode = Mode.Block;
	}

	private static final Logger log = LoggerFactory.getLogger(PreStringTokenPipe2.class);

	@Override
	public void onContentCodepoint(ITokenStream stream, int c, int i, IToken token) {
		if (log.isTraceEnabled()) {
			log.trace("NEXT codePoint " + c + "='" + (char) c + "' at " + i + " with fourBuffer=" + this.fourBuffer);
		}
		assert this.mode != null;
		switch (this.mode) {

		case Block:

			if (c == CHAR_BRACE_OPEN) {

				// A brace is kept as an opening marker only while it can still grow into {{{, and
				// the third brace switches to PreStarted.
				if (this.fourBuffer.openTagCanMatch(PRE_START)) {
					this.fourBuffer.appendOpenTagMarker(c);
					if (this.fourBuffer.openTagMatches(PRE_START)) {
						this.mode = Mode.PreStarted;
					}

				} else {
					this.fourBuffer.discardTagAndAppend(c);
				}

			} else if (c == CHAR_DOUBLE_QUOTE) {

				// Quotes build up as a marker, at most three; the next other character decides
				// whether a string opens.
				if (this.fourBuffer.openTagCanMatch(STRING_MULTILINE_DELIM)) {
					this.fourBuffer.appendOpenTagMarker(c);

				} else {
					this.fourBuffer.discardTagAndAppend(c);
				}

			} else {
				// content after an open string delimiter starts the string
				if (!this.fourBuffer.openTagMatches(STRING_SINGLELINE_DELIM)
				        && !this.fourBuffer.openTagMatches(STRING_MULTILINE_DELIM)) {
					// With no marker, two quotes, or one or two braces, the character is ordinary
					// text, so "" followed by text does not open a string.
					this.fourBuffer.discardTagAndAppend(c);
					break;
				}

				assert this.fourBuffer.canGetTagContent();

				// The first other character after one or three quotes opens the string and becomes
				// its first content.
				this.mode = Mode.StringStarted;
				this.fourBuffer.appendTagContent(c);

			}
			break;

		case PreStarted:

			assert this.fourBuffer.canGetTagContent();

			if (c == CHAR_BRACE_CLOSE) {
				// }}} ends the pre section, so "{{{a}}}" fires its content as pre at the third
				// closing brace.
				if (this.fourBuffer.closeTagCanMatch(PRE_END)) {
					this.fourBuffer.appendCloseTagMarker(c);
					if (this.fourBuffer.closeTagMatches(PRE_END)) {
						this.fourBuffer.fireTokens(stream, "chunk", "pre");
						this.mode = Mode.Block;
					}

				} else {
					this.fourBuffer.discardTagAndAppend(c);
					this.mode = Mode.Block;
				}

			} else {

				// Any other character, a newline included, leaves the mode at PreStarted, so pre
				// content may span lines.
				this.fourBuffer.disardCloseTagAndAppend(c);
			}

			break;

		case StringStarted:

			assert this.fourBuffer.canGetTagContent() : "" + this.fourBuffer;

			if (c == CHAR_DOUBLE_QUOTE) {
				// A quote may start a closing marker, and three in a row close the string at once.
				if (this.fourBuffer.closeTagCanMatch(STRING_MULTILINE_DELIM)) {
					this.fourBuffer.appendCloseTagMarker(c);
					if (this.fourBuffer.closeTagMatches(STRING_MULTILINE_DELIM)) {
						this.fourBuffer.fireTokens(stream, "chunk", "string");
						this.mode = Mode.Block;
					}

				} else {
					this.fourBuffer.discardTagAndAppend(c);
					this.mode = Mode.Block;
				}

			} else if (c == CHAR_NEWLINE) {

				// A string opened with one quote cannot span lines, so a newline abandons it and
				// returns to Block.
				if (this.fourBuffer.openTagMatches(STRING_SINGLELINE_DELIM)) {
					// unclosed string, just drop the marker at the
					// beginning in this case
					this.fourBuffer.discardTagAndAppend(c);
					this.mode = Mode.Block;
				} else {
					// Inside a string opened with three quotes, the newline is handled like other
					// content.
					this.fourBuffer.disardCloseTagAndAppend(c);
				}

			} else {
				if (this.fourBuffer.isClosingTag()) {
					// A non-quote after closing quotes settles the close; in "ab" x, the space
					// fires ab as a string and then starts plain text.
					if (this.fourBuffer.openTagMatches(STRING_SINGLELINE_DELIM)
					        && this.fourBuffer.closeTagMatches(STRING_SINGLELINE_DELIM)) {
						this.fourBuffer.fireTokens(stream, "chunk", "string");
						this.mode = Mode.Block;
						this.fourBuffer.appendPlainContent(c);

					} else if (this.fourBuffer.openTagMatches(STRING_MULTILINE_DELIM)
					        && this.fourBuffer.closeTagMatches(STRING_MULTILINE_DELIM)) {
						this.fourBuffer.fireTokens(stream, "chunk", "string");
						this.mode = Mode.Block;
						this.fourBuffer.appendPlainContent(c);

					} else {
						// Mismatched open and close markers, such as one quote after a string
						// opened with three, abandon the string.
						this.fourBuffer.discardTagAndAppend(c);
						this.mode = Mode.Block;

					}

				} else {
					this.fourBuffer.appendTagContent(c);
				}
			}

			break;
		}
	}

	@Override
	public void onToken(ITokenStream stream, IToken token) {

		if (token.getType().equals("document")) {
			switch (token.getKind()) {
			case Start:
				// Only document Start and End are forwarded from here; this method fires nothing
				// for document content.
				stream.fireToken(token);
				break;
			case End:
				stream.fireToken(token);
				break;
			}
		}
	}

	@Override
	public void onAfterContentToken(ITokenStream stream, IToken token) {
		// Called when the document text ends; the FourBuffer's remainder is fired as chunk.
		this.fourBuffer.discardTagAndFireRemainder(stream, "chunk");
	}
}
