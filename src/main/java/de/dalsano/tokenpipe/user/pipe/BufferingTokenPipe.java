/*
 * Collects every token that reaches onToken and holds it back until the end token of type
 * "document" arrives. It then fires the collected tokens in arrival order, followed by that end
 * token. onBeforeDocument starts a fresh list for each document, so it must run before any token
 * arrives. The content and codepoint callbacks do nothing here.
 */
package de.dalsano.tokenpipe.user.pipe;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenPipe;
import de.dalsano.tokenpipe.ITokenStream;

import java.util.ArrayList;
import java.util.List;

public class BufferingTokenPipe implements ITokenPipe {

	/**
	 * Stays null until onBeforeDocument runs, so a token arriving earlier fails on add.
	 */
	private List<IToken> tokens;

	@Override
	public String[] producedTokenTypes() {
		return TokenDefs.VALUES();
	}

	@Override
	public String getLabel() {
		return "BUFFER";
	}

	@Override
	public void onBeforeContentToken(ITokenStream stream, IToken token) {

	}

	@Override
	public void onAfterContentToken(ITokenStream stream, IToken token) {

	}

	@Override
	public void onToken(ITokenStream stream, IToken token) {
		// The document end token triggers the replay and is itself not stored, but fired after it.
		if (token.getType().equals("document") && token.isEnd()) {
			// Replays in the same order the tokens were added, which keeps the stream's sequence
			// unchanged, only delayed.
			for (IToken t : this.tokens) {
				stream.fireToken(t);
			}
			stream.fireToken(token);
		} else {
			this.tokens.add(token);
		}
	}

	@Override
	public void onContentCodepoint(ITokenStream stream, int codepoint, int pos, IToken token) {

	}

	@Override
	public void onBeforeDocument() {
		// A new list per document keeps tokens from an earlier document from being replayed in the
		// next one.
		this.tokens = new ArrayList<IToken>();
	}

	@Override
	public void onAfterDocument() {

	}

	@Override
	public void onException(final Throwable e) {

	}

	@Override
	public String[] consumedTokenTypes() {
		return TokenDefs.VALUES();
	}

}
