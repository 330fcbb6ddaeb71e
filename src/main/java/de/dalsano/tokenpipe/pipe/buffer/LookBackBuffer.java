package de.dalsano.tokenpipe.pipe.buffer;

import de.dalsano.tokenpipe.ITokenStream;

/**
 * A {@link TwoBuffer} that flushes its own token buffer and can give up the tokens it holds.
 */
public class LookBackBuffer extends TwoBuffer {

	public LookBackBuffer(final String label, final TokenBuffer out) {
		super(label, out);
	}

	public void flushTokenBufferAndFireTokens(final ITokenStream stream) {
		this.out.flushTokenBufferAndFireTokens(stream);
	}

	/**
	 * Turns all buffered tokens back into text: their chars (content and markers) are put, in
	 * order, in front of the current content. The look-back stays as it is.
	 */
	public void giveUpTokensAndTreatAsContent() {
		this.current.insert(0, this.out.takeCharsAndClear());
	}

}
