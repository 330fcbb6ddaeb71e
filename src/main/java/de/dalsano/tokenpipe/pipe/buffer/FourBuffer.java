package de.dalsano.tokenpipe.pipe.buffer;

import de.dalsano.tokenpipe.IToken.Kind;
import de.dalsano.tokenpipe.ITokenStream;
import de.dalsano.tokenpipe.Pipes;

/**
 * Four parts for matching a tag such as <code>{{{…}}}</code>: plain text, open marker, tag content
 * and close marker. Tokens are fired directly to the stream.
 */
public class FourBuffer {

	private final String label;

	private final StringBuilder plain = new StringBuilder();
	private final StringBuilder open = new StringBuilder();
	private final StringBuilder content = new StringBuilder();
	private final StringBuilder close = new StringBuilder();

	/**
	 * @param label for debugging
	 */
	public FourBuffer(final String label) {
		this.label = label;
	}

	/** @return true if the open marker plus one more tag character is still a prefix of tag */
	public boolean openTagCanMatch(final String tag) {
		return canMatch(this.open, tag);
	}

	public void appendOpenTagMarker(final int c) {
		this.open.appendCodePoint(c);
	}

	public boolean openTagMatches(final String tag) {
		return tag.contentEquals(this.open);
	}

	/** @return true once a tag is opened */
	public boolean canGetTagContent() {
		return this.open.length() > 0;
	}

	public void appendTagContent(final int c) {
		this.content.appendCodePoint(c);
	}

	public boolean closeTagCanMatch(final String tag) {
		return canMatch(this.close, tag);
	}

	public void appendCloseTagMarker(final int c) {
		this.close.appendCodePoint(c);
	}

	public boolean closeTagMatches(final String tag) {
		return tag.contentEquals(this.close);
	}

	public boolean isClosingTag() {
		return this.close.length() > 0;
	}

	public void appendPlainContent(final int c) {
		this.plain.appendCodePoint(c);
	}

	/** Gives up the tag: markers and tag content become plain text, then c is appended. */
	public void discardTagAndAppend(final int c) {
		moveTagToPlain();
		this.plain.appendCodePoint(c);
	}

	/** A partial close marker and c become tag content. */
	public void disardCloseTagAndAppend(final int c) {
		this.content.append(this.close).appendCodePoint(c);
		this.close.setLength(0);
	}

	/** Fires everything left, markers included, as one plain Content token. */
	public void discardTagAndFireRemainder(final ITokenStream stream, final String plainType) {
		moveTagToPlain();
		firePlain(stream, plainType);
	}

	/**
	 * Fires the plain text (if any) as plainType, then the tag as Start (open marker), Content and
	 * End (close marker) of tagType, and resets.
	 */
	public void fireTokens(final ITokenStream stream, final String plainType, final String tagType) {
		firePlain(stream, plainType);
		stream.fireToken(Pipes.token(Kind.Start, tagType, this.open.toString()));
		stream.fireToken(Pipes.token(Kind.Content, tagType, this.content.toString()));
		stream.fireToken(Pipes.token(Kind.End, tagType, this.close.toString()));
		clearTag();
	}

	private static boolean canMatch(final StringBuilder marker, final String tag) {
		return marker.length() < tag.length() && tag.startsWith(marker.toString());
	}

	private void moveTagToPlain() {
		this.plain.append(this.open).append(this.content).append(this.close);
		clearTag();
	}

	private void firePlain(final ITokenStream stream, final String plainType) {
		if (this.plain.length() > 0) {
			stream.fireToken(Pipes.token(Kind.Content, plainType, this.plain.toString()));
			this.plain.setLength(0);
		}
	}

	private void clearTag() {
		this.open.setLength(0);
		this.content.setLength(0);
		this.close.setLength(0);
	}

	@Override
	public String toString() {
		return this.label + "[plain='" + this.plain + "' open='" + this.open + "' content='" + this.content
				+ "' close='" + this.close + "']";
	}

}
