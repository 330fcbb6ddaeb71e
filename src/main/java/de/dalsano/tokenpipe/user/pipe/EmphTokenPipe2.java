package de.dalsano.tokenpipe.user.pipe;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenPipe;
import de.dalsano.tokenpipe.ITokenStream;
import de.dalsano.tokenpipe.pipe.AbstractTokenPipe;
import de.dalsano.tokenpipe.pipe.buffer.LookBackBuffer;
import de.dalsano.tokenpipe.pipe.buffer.TokenBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import org.zallalix.index.query.Pair;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Turns runs of "*" or "_" inside inline content into emph start and end tokens, keeping the
 * nesting level within 0-3.
 */
public class EmphTokenPipe2 extends AbstractTokenPipe implements ITokenPipe {

	private static final Logger log = LoggerFactory.getLogger(EmphTokenPipe2.class);

	private static final int CHAR_STAR = '*';
	private static final int CHAR_UNDERSCORE = '_';

	/** current emph level, 0-3 */
	private int currentEmphLevel;

	/**
	 * Holds the run length of each open emph tag. The entries always sum to currentEmphLevel.
	 */
	private Stack<Integer> emphTokens;

	/**
	 * Counts consecutive marker characters of either kind, so "*_" counts as 2.
	 */
	private int markerCount;

	private LookBackBuffer lookBackBuffer;

	@Override
	public String getLabel() {
		return "emph";
	}

	@Override
	public String[] consumedTokenTypes() {
		return new String[] { "inline" };
	}

	@Override
	public String[] producedTokenTypes() {
		return new String[] { "inline", "emph" };
	}

	@Override
	public void onBeforeDocument() {
		this.markerCount = 0;
		this.currentEmphLevel = 0;
		this.emphTokens = new Stack<Integer>();
		this.lookBackBuffer = new LookBackBuffer(getLabel(), new TokenBuffer(getLabel()));
	}

	@Override
	public void onAfterContentToken(final ITokenStream stream, final IToken token) {
		assert token.getType().equals("inline");
		// Pending markers are decided before the token ends, so they never carry over into the
		// next content token.
		maybeFireEmphTokensToBuffer(false);

		// unmatched emph open tags - treat all tokens as literal strings
		if (this.currentEmphLevel > 0) {
			// Emph cannot span content tokens, so any tags still open are turned back into plain
			// text.
			this.lookBackBuffer.giveUpTokensAndTreatAsContent();
			this.emphTokens.clear();
			this.currentEmphLevel = 0;
		}

		// The level is always 0 at this point because of the reset above.
		this.lookBackBuffer.fireCurrentContentToBuffer("inline", atts(this.currentEmphLevel, 0));
		this.lookBackBuffer.flushTokenBufferAndFireTokens(stream);
	}

	@Override
	public void onContentCodepoint(final ITokenStream stream, final int c, final int i, final IToken token) {
		if (c == EmphTokenPipe2.CHAR_STAR || c == EmphTokenPipe2.CHAR_UNDERSCORE) {
			this.lookBackBuffer.lookBack(c);
			// Markers go to the lookback rather than the text until a following character, or the
			// end of the token, decides what they are.
			this.markerCount++;
		} else {
			// The flag comes from the context of the content token being parsed.
			maybeFireEmphTokensToBuffer(token.getContextAsMap().containsKey("inline-first-child"));
			this.lookBackBuffer.continueCurrentToken(c);
		}
	}

	/**
	 * Is called by onAfterContentToken and onContentCodepoint if any accumulated "*" or "_" should now be
	 * reported as EmphTokens or Text.
	 *
	 * @param parsingFirstInlineTokenOfALine
	 *            if the current inline context (of which the onAfterContentToken is an attribute)
	 *            contains the property "inline-first-child".
	 */
	private void maybeFireEmphTokensToBuffer(final boolean parsingFirstInlineTokenOfALine) {
		if (this.markerCount == 0) {
			return;
		}
		assert this.markerCount > 0;

		// check if this is could be an open emph tag
		// e.g. "*"
		// TODO check what is before and after "*" stuff

		if (parsingFirstInlineTokenOfALine) {

			// Text before the markers is emitted first, tagged with the level as it was before
			// these markers change it.
			Pair<String, String>[] pairs = atts(this.currentEmphLevel, 0);
			List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
			list.addAll(Arrays.asList(pairs));
			list.add(new Pair<String, String>("inline-first-child", "true"));
			pairs = list.toArray(new Pair[list.size()]);

			this.lookBackBuffer.fireCurrentContentToBuffer("inline", pairs);
		} else {
			this.lookBackBuffer.fireCurrentContentToBuffer("inline", atts(this.currentEmphLevel, 0));
		}

		// A run whose length differs from the top open tag opens a new level, while an equal
		// length closes that tag. Example: "**a*b*c**" pushes 2, pushes 1, pops 1, then pops 2.
		if (this.emphTokens.isEmpty() || this.emphTokens.peek() != this.markerCount) {
			// maybe an open emph tag
			if (this.currentEmphLevel + this.markerCount <= 3) {
				// we can increase the emph level
				this.emphTokens.push(this.markerCount);
				// Example: at level 1, a "**" run raises the level to 3, which is the maximum.
				this.currentEmphLevel += this.markerCount;
				// The start token carries the new level and a positive delta equal to the run
				// length.
				this.lookBackBuffer.fireLookBackAsStartToBuffer("emph", atts(this.currentEmphLevel, this.markerCount));
			} else {
				// too deeply nested - give up
				this.lookBackBuffer.giveUpTokensAndTreatAsContent();
				this.emphTokens.clear();
				this.currentEmphLevel = 0;
				// A run longer than 3 can never be emph, so it is emitted as literal text.
				if (this.markerCount > 3) {
					// flush the buffer and continue
					this.lookBackBuffer.flushLookback();
					this.markerCount = 0;
				} else {
					// there could be a valid 3-emph tag "***"
					assert (this.currentEmphLevel + this.markerCount <= 3);
					// After the reset the level is 0, so a run of 1-3 markers opens a tag in the
					// recursive call. The recursion is therefore only one level deep.
					maybeFireEmphTokensToBuffer(false); // recurse
				}
			}
		} else {
			assert this.currentEmphLevel >= this.markerCount;
			// this could be the matching close tag
			// we can look at the isSpace() of the char before

			// check if this is a valid close
			// e.g. "*word"
			// TODO check what is before and after "*" stuff

			this.emphTokens.pop();
			// The end token carries the level before closing and a negative delta. Example: "*" at
			// level 3 gives emphLevel 3, emphDelta -1.
			this.lookBackBuffer.fireLookBackAsEndToBuffer("emph", atts(this.currentEmphLevel, -this.markerCount));
			this.currentEmphLevel -= this.markerCount;
		}

		// Resets the count so the next run starts from zero.
		this.markerCount = 0;
	}

	/**
	 * Both values are stored as strings. The level must be 0-3, while the delta is signed.
	 */
	private static Pair<String, String>[] atts(final int emphLevel, final int emphDelta) {
		assert emphLevel >= 0 : "emphLevel=" + emphLevel;
		assert emphLevel <= 3 : "emphLevel=" + emphLevel;
		return new Pair[] { new Pair<String, String>("emphLevel", "" + emphLevel),
				new Pair<String, String>("emphDelta", "" + emphDelta) };
	}

}
