/*
 * Logs each lifecycle callback at info level, so the order in which the stream drives a pipe can
 * be followed. onToken is the only callback that passes data on: it logs the token and fires it
 * unchanged, so the pipe can sit anywhere in a chain without altering the output. Codepoint
 * callbacks are ignored, and the before/after content hooks only log.
 */
package de.dalsano.tokenpipe.user.pipe;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenPipe;
import de.dalsano.tokenpipe.ITokenStream;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/*
 * Example pipe to debug tokens
 */

public class DebugTokenPipe implements ITokenPipe {

	/**
	 * One shared logger serves all instances.
	 */
	private static final Logger log = LoggerFactory.getLogger(DebugTokenPipe.class);

	@Override
	public String[] producedTokenTypes() {
		return TokenDefs.VALUES();
	}

	@Override
	public String[] consumedTokenTypes() {
		return TokenDefs.VALUES();
	}

	@Override
	public String getLabel() {
		return "DEBUG";
	}

	@Override
	public void onBeforeContentToken(ITokenStream stream, IToken token) {
		// The same rendering call is used in all three token messages, so their output lines stay
		// comparable.
		DebugTokenPipe.log.info("BEFORE CONTENT TOKEN " + token.toString(100, false));

	}

	@Override
	public void onAfterContentToken(ITokenStream stream, IToken token) {
		DebugTokenPipe.log.info("AFTER CONTENT TOKEN " + token.toString(100, false));

	}

	@Override
	public void onToken(ITokenStream stream, IToken token) {
		DebugTokenPipe.log.info("ON TOKEN " + token.toString(100, false));
		// Without this re-fire, pipes downstream would receive no tokens at all.
		stream.fireToken(token);

	}

	@Override
	public void onContentCodepoint(ITokenStream stream, int codepoint, int pos, IToken token) {

	}

	@Override
	public void onBeforeDocument() {
		DebugTokenPipe.log.info("BEFORE DOCUMENT");

	}

	@Override
	public void onAfterDocument() {
		DebugTokenPipe.log.info("AFTER DOCUMENT");

	}

	@Override
	public void onException(final Throwable e) {
		// The throwable is passed to the logger along with the message, not only its text.
		DebugTokenPipe.log.info("EXCEPTION", e);
	}

}
