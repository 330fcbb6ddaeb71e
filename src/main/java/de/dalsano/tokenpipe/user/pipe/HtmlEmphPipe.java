/*
 * Turns emph tokens into em and strong start and end tokens, using the signed emphDelta from each
 * token's context. A positive delta opens elements: 1 opens em, 2 opens strong, and 3 opens em and
 * then strong. A negative delta closes the most recently opened elements until the delta is used
 * up. A stack holds the open start tokens, and currentEmphLevel holds their total weight, with em
 * counting 1 and strong counting 2. At the document end token, everything still open is closed
 * before that end token is forwarded.
 */
package de.dalsano.tokenpipe.user.pipe;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenPipe;
import de.dalsano.tokenpipe.ITokenStream;
import de.dalsano.tokenpipe.Pipes;
import de.dalsano.tokenpipe.pipe.AbstractTokenPipe;

import java.util.Stack;

import org.zallalix.index.query.Pair;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Convert emph tokens (with em-level 1-3) to em and strong.
 *
 */

public class HtmlEmphPipe extends AbstractTokenPipe implements ITokenPipe {

	private static final Logger log = LoggerFactory.getLogger(HtmlEmphPipe.class);

	/** current emph level, 0-3 */
	private int currentEmphLevel;

	/**
	 * The top of the stack is the innermost open element, so popping closes elements in proper
	 * nesting order.
	 */
	private Stack<IToken> openEmphs;

	@Override
	public String[] consumedTokenTypes() {
		return new String[] { "emph", "document" };
	}

	@Override
	public String[] producedTokenTypes() {
		return new String[] { "em", "strong", "document" };
	}

	@Override
	public String getLabel() {
		return "htmlEmph";
	}

	@Override
	public void onBeforeDocument() {
		this.currentEmphLevel = 0;
		this.openEmphs = new Stack<IToken>();
	}

	@Override
	public void onAfterDocument() {
		// Holds only if the document end token went through onToken, since that is where any open
		// tags get closed.
		assert this.currentEmphLevel == 0 : "currentEmphLevel=" + this.currentEmphLevel;
	}

	@Override
	public void onToken(final ITokenStream stream, final IToken token) {
		if (token.getType().equals("document")) {
			if (token.isEnd()) {
				if (this.currentEmphLevel > 0) {
					assert (!this.openEmphs.isEmpty());
					// Closes the tags before the document end token is fired, so every end token
					// comes before it.
					closeAllOpenTags(stream);
				}
				assert this.currentEmphLevel == 0;
			}
			stream.fireToken(token);
		} else {
			assert token.getType().equals("emph");
			// emphLevel is only range-checked and used in the error message; the output depends
			// only on the delta and the stack.
			final int emphDelta = token.getContextAsInt("emphDelta");
			assert emphDelta >= -3 : "emphDelta=" + emphDelta;
			assert emphDelta <= 3 : "emphDelta=" + emphDelta;
			final int emphLevel = token.getContextAsInt("emphLevel");
			assert emphLevel >= 0;
			assert emphLevel <= 3;
			realizeDeltaEmph(stream, token, emphDelta, emphLevel);
		}
	}

	private void closeAllOpenTags(final ITokenStream stream) {
		while (!this.openEmphs.isEmpty()) {
			closeLastOpenenedTag(stream);
		}
	}

	/**
	 * Close currently opened emph tag.
	 *
	 * @param stream
	 */
	private int closeLastOpenenedTag(final ITokenStream stream) {
		final IToken t = this.openEmphs.pop();
		assert t.getType() == "em" || t.getType() == "strong";
		// The end token is derived from the start token that was popped, so it matches that
		// element.
		final IToken endToken = Pipes.endToken(t, new Pair<String, String>("trace", "ot-1"));
		stream.fireToken(endToken);
		// Returns the weight removed: -1 for em and -2 for strong. The closing loop adds this back
		// to the remaining delta.
		final int delta = t.getType() == "em" ? -1 : -2;
		this.currentEmphLevel += delta;
		return delta;
	}

	/**
	 * @param stream
	 * @param deltaEmph
	 * @param token
	 */
	private void realizeDeltaEmph(final ITokenStream stream, final IToken token, final int deltaEmph, final int emphLevel) {
		assert deltaEmph >= -3 : "deltaEmph=" + deltaEmph;
		assert deltaEmph <= 3 : "deltaEmph=" + deltaEmph;
		assert emphLevel >= 0;
		assert emphLevel <= 3;
		if (deltaEmph > 0) {
			IToken t1;
			switch (deltaEmph) {
			case 1:
				t1 = Pipes.startToken("em", new Pair<String, String>("trace", "ot-1"));
				this.openEmphs.push(t1);
				stream.fireToken(t1);
				this.currentEmphLevel++;
				break;
			case 2:
				t1 = Pipes.startToken("strong", new Pair<String, String>("trace", "ot-1"));
				this.openEmphs.push(t1);
				stream.fireToken(t1);
				this.currentEmphLevel += 2;
				break;
			case 3:
				// em is pushed before strong, so strong sits on top and is closed first.
				t1 = Pipes.startToken("em", new Pair<String, String>("trace", "ot-1"));
				this.openEmphs.push(t1);
				stream.fireToken(t1);
				final IToken t2 = Pipes.startToken("strong", new Pair<String, String>("trace", "ot-1"));
				this.openEmphs.push(t2);
				stream.fireToken(t2);
				this.currentEmphLevel += 3;
				break;
			}
		}
		int remainingDeltaEmph = deltaEmph;
		// For example, after a delta of 3 the stack holds em and strong. A delta of -3 then closes
		// strong (-3+2=-1) and then em (-1+1=0), and the loop stops.
		while (remainingDeltaEmph < 0 && !this.openEmphs.isEmpty()) {
			remainingDeltaEmph -= closeLastOpenenedTag(stream);
		}
		// Reached only when the stack empties before the negative delta is used up. This is thrown
		// directly, so it fails even when assertions are disabled.
		if (remainingDeltaEmph < 0) {
			assert this.openEmphs.isEmpty();
			throw new AssertionError("Could not de-emph (remainingDeltaEmph=" + remainingDeltaEmph + ",emphLevel="
					+ emphLevel + ") token=" + token);
		}
	}

}
