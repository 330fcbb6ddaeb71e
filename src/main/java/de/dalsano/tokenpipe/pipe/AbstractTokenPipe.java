package de.dalsano.tokenpipe.pipe;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenPipe;
import de.dalsano.tokenpipe.ITokenStream;

/**
 * Base of the token pipes: every hook does nothing. In particular the default
 * {@link #onToken(ITokenStream, IToken)} forwards nothing, so a pipe that re-emits its content
 * from code points does not duplicate it.
 */
public abstract class AbstractTokenPipe implements ITokenPipe {

	@Override
	public void onBeforeDocument() {
	}

	@Override
	public void onAfterDocument() {
	}

	@Override
	public void onBeforeContentToken(ITokenStream stream, IToken token) {
	}

	@Override
	public void onContentCodepoint(ITokenStream stream, int codepoint, int index, IToken token) {
	}

	@Override
	public void onAfterContentToken(ITokenStream stream, IToken token) {
	}

	@Override
	public void onToken(ITokenStream stream, IToken token) {
	}

	@Override
	public void onException(Throwable t) {
	}

}
