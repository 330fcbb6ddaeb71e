/*
 * Classifies each line by its first inline token and turns leading markup into block tokens. All
 * tokens of a line are held in a TokenBuffer until the line End arrives. This lets the first
 * inline be matched against the headline, hr, indent and list-item patterns, and lets the results
 * be put into the context of the buffered line Start token. Markers go to the TwoBuffer as
 * look-back and are fired as a headline, hr or listItem start, with the rest of the text following
 * as a new inline token. An open headline or listItem is remembered in lastTokenName and pairs, so
 * its end can be fired at the line End.
 */
package de.dalsano.tokenpipe.user.pipe;

import de.dalsano.texthtml.text.TextTool;
import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenPipe;
import de.dalsano.tokenpipe.ITokenStream;
import de.dalsano.tokenpipe.pipe.AbstractTokenPipe;
import de.dalsano.tokenpipe.pipe.buffer.TokenBuffer;
import de.dalsano.tokenpipe.pipe.buffer.TwoBuffer;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zallalix.index.query.Pair;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * identify block elements: classifies the first 'inline' of each line as
 * 
 * - headline: lineType=headline, headlineLevel := int
 * 
 * - hr
 * 
 * - indented: lineIndent := int
 * 
 * - listItem: lineType=listItem, data-listLevel := int
 * 
 * other lines are passed through unchanged.
 */
public class LineTypeTokenPipe extends AbstractTokenPipe implements ITokenPipe {

	private static final Logger log = LoggerFactory.getLogger(LineTypeTokenPipe.class);

	public static void main(String[] args) {
		System.out.println("rx = " + pattern_LIST_ITEM);
	}

	private TokenBuffer tokenBuffer;
	private TwoBuffer twoBuffer;

	@Override
	public String getLabel() {
		return "linetype";
	}

	@Override
	public String[] consumedTokenTypes() {
		return new String[] { "line", "inline", "pre", "string" };
	}

	@Override
	public String[] producedTokenTypes() {
		return new String[] { "line", "inline", "pre", "string", "headline", "listItem", "hr" };
	}

	@Override
	public void onBeforeDocument() {
		// Resets the mode and makes new buffers for each document; the TwoBuffer is built over
		// this TokenBuffer.
		this.mode = Mode.LineStart;
		this.tokenBuffer = new TokenBuffer(getLabel());
		this.twoBuffer = new TwoBuffer(getLabel(), this.tokenBuffer);
	}

	/**
	 * LineStart holds until the first inline of a line has been classified, and LaterInALine holds
	 * from then until the next line Start.
	 */
	enum Mode {
		LineStart, LaterInALine
	}

	/**
	 * One to six '!' markers, then the rest of the line; because matches() anchors the pattern,
	 * group 1 always begins at index 0.
	 */
	private static final Pattern pattern_HEADLINE = Pattern.compile("([!]{1,6})(.*)");

	/**
	 * Leading spaces or tabs followed by at least one other character, so a line of only
	 * whitespace does not match.
	 */
	private static final Pattern pattern_INDENT = Pattern.compile("([ \\t]+)[^ \\t].*");

	private static final String LIST_ITEM_MARKER_CHARS = "-*+";

	/**
	 * The Java literal holds a space and the regex escape \t, so it only stands for space and tab
	 * inside a character class.
	 */
	private static final String LIST_ITEM_WHITESPACE_CHARS = " \\t";

	/**
	 * Group 1 is either whitespace then markers, or markers then whitespace; for "* foo" it is "*
	 * ", and for "-- x" it is "-- ".
	 */
	private static final Pattern pattern_LIST_ITEM = Pattern.compile("((([" + LIST_ITEM_WHITESPACE_CHARS + "]+)["
			+ LIST_ITEM_MARKER_CHARS + "]+)|" + "((["
	        + LIST_ITEM_MARKER_CHARS + "]+)[" + LIST_ITEM_WHITESPACE_CHARS + "]+))" + ".*");

	static {
		// These checks run at class load only when assertions are enabled.
		assert LineTypeTokenPipe.pattern_LIST_ITEM.matcher("* foo").matches();
		assert LineTypeTokenPipe.pattern_LIST_ITEM.matcher("* *Hinweise:*").matches();
	}

	/**
	 * Type of the start token fired for the current line that still needs its end token; null when
	 * none is open.
	 */
	private String lastTokenName = null;

	private Mode mode;

	/**
	 * Attributes of that open start token, repeated on its end token and cleared once the end is
	 * fired.
	 */
	private final ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();

	@Override
	public void onToken(ITokenStream stream, IToken token) {

		switch (token.getType()) {
		case "line":
			switch (token.getKind()) {
			case Start:
				this.mode = Mode.LineStart;
				break;
			case End:
				// Fires the pending end before this line End is buffered below, so the end comes
				// before the line's own End.
				fireEndTokenForLastStartToken(stream);
				break;
			case Content:
				assert false;
				break;
			}
			break;
		}


		if (token.isContent()) {
			if (token.getType().equals("inline")) {

				// Only the first inline after a line Start is classified; later inlines fall
				// through unchanged.
				if (this.mode == Mode.LineStart) {
					// change 'inline' into line type content
					classifyLine_fireStart_fireContent(stream, token);
					this.mode = Mode.LaterInALine;
					// Returns so the original inline is not buffered as well, since the classifier
					// fires its own tokens.
					return;
				}

			}
		}

		// Also buffers the line Start token, which the classifier later looks up to add lineType
		// and other context.
		this.tokenBuffer.fireToken(token);

		if (token.getType().equals("line")) {
			if (token.isEnd()) {

				// The line leaves the buffer only at its End, after its Start token's context has
				// been filled in.
				this.tokenBuffer.flushTokenBufferAndFireTokens(stream);
			}
		}
	}

	private void classifyLine_fireStart_fireContent(ITokenStream stream, IToken token) {
		String chars = token.getChars();
		Matcher m_indent = pattern_INDENT.matcher(chars);
		Matcher m_listItem = pattern_LIST_ITEM.matcher(chars);
		Matcher m_headline = pattern_HEADLINE.matcher(chars);

		if (m_headline.matches()) {
			int headlineMarkerCount = m_headline.end(1) - m_headline.start(1);
			// More markers give a smaller level: 1 marker gives 4, 2 give 3, and 3 to 6 all give
			// 2.
			int level = Math.max(5 - headlineMarkerCount, 2);
			this.lastTokenName = "headline";
			this.pairs.add(new Pair<String, String>("headlineLevel", "" + level));

			Map<String, String> lineStartTokenContext = getLineStartTokenContext(this.tokenBuffer);
			lineStartTokenContext.put("lineType", "headline");

			// Only the markers go into the look-back, and only a start is fired; the headline end
			// follows at the line End.
			this.twoBuffer.lookBack(chars.substring(0, headlineMarkerCount));
			// only fire the start tag
			this.twoBuffer.fireLookBackAsStartToBuffer(this.lastTokenName, this.pairs.toArray(new Pair[0]));
			// keep remaining content
			if (headlineMarkerCount < chars.length()) {
				// When the line holds only markers, no inline content is fired.
				String remain = chars.substring(headlineMarkerCount);
				assert remain.length() > 0;
				this.twoBuffer.continueCurrentToken(remain);
				this.twoBuffer.fireCurrentContentToBuffer("inline",
				        token.getContextAsPairsAndAdd(new Pair[] {}));
			}

		} else if (chars.startsWith("----")) {
			String control = "----";
			// The hr is opened and closed right here, so nothing is left for the line End to
			// close.
			this.lastTokenName = null;
			// The rule takes exactly four dashes; for "-----" the fifth dash is fired as inline
			// text.
			this.twoBuffer.lookBack(chars.substring(0, control.length()));
			this.twoBuffer.fireLookBackAsStartToBuffer("hr", this.pairs.toArray(new Pair[0]));
			this.twoBuffer.fireLookBackAsEndToBuffer("hr", this.pairs.toArray(new Pair[0]));
			if (chars.length() > control.length()) {
				String remain = chars.substring(control.length());
				this.twoBuffer.continueCurrentToken(remain);
				this.twoBuffer.fireCurrentContentToBuffer("inline",
				        token.getContextAsPairsAndAdd(new Pair[] {}));
			}

		} else if (m_indent.matches()) {
			String control = m_indent.group(1);
			// The indent level is the number of leading whitespace characters, with a tab counting
			// as one, so "\t  x" gives 3.
			int level = control.length();

			Map<String, String> lineStartTokenContext = getLineStartTokenContext(this.tokenBuffer);
			lineStartTokenContext.put("lineIndent", "" + level);

			if (chars.length() > control.length()) {
				String remain = chars.substring(control.length());
				this.twoBuffer.continueCurrentToken(remain);
				this.twoBuffer.fireCurrentContentToBuffer("inline", token
				        .getContextAsPairsAndAdd(new Pair[] { new Pair<String, String>("lineIndent", "" + level) }));
			}

		} else if (m_listItem.matches()) {
			String control = m_listItem.group(1);
			assert control != null : "just matched on '" + chars + "'";
			assert control.equals(chars.substring(0, control.length()));
			this.lastTokenName = "listItem";

			this.twoBuffer.lookBack(control);

			int listNestingLevel = listNestingLevel(control);
			this.pairs.add(new Pair<String, String>("data-listLevel", "" + listNestingLevel));
			Map<String, String> lineStartTokenContext = getLineStartTokenContext(this.tokenBuffer);
			lineStartTokenContext.put("lineType", "listItem");
			lineStartTokenContext.put("data-listLevel", "" + listNestingLevel);
			// As with a headline, only the start is fired now; its end comes at the line End.
			this.twoBuffer.fireLookBackAsStartToBuffer(this.lastTokenName, this.pairs.toArray(new Pair[0]));

			if (chars.length() > control.length()) {
				String remain = chars.substring(control.length());
				this.twoBuffer.continueCurrentToken(remain);
				this.twoBuffer.fireCurrentContentToBuffer("inline",
				        token.getContextAsPairsAndAdd(new Pair[] {}));
			}

		} else {
			// A line matching no pattern keeps its inline token unchanged.
			this.tokenBuffer.fireToken(token);
		}

	}

	/**
	 * The current line's Start token must still be in the buffer; that holds because the buffer is
	 * flushed only at the line End.
	 */
	private static Map<String, String> getLineStartTokenContext(TokenBuffer tokenBuffer) {
		IToken lineToken = tokenBuffer.getBufferedTokenOfType("line");
		return lineToken.getContextAsMap();
	}

	private static int listNestingLevel(String s) {
		assert s != null;

		// Appended text lets a bare control such as "* " be checked against the pattern, which
		// needs more after group 1.
		assert pattern_LIST_ITEM.matcher(s + "AAA").matches() : "'" + s + "'";

		if (s.length() == 0)
			return 0;

		if (s.startsWith(" ") || s.startsWith("\t")) {
			// An empty control gives 0. A control starting with a space or tab is counted over the
			// whitespace class; any other control is counted over the marker class.
			return TextTool.countConsecutiveMatches("[" + LIST_ITEM_WHITESPACE_CHARS + "]", s);
		}

		return TextTool.countConsecutiveMatches("[" + LIST_ITEM_MARKER_CHARS + "]", s);
	}

	private void fireEndTokenForLastStartToken(ITokenStream stream) {
		// Only headline and listItem leave a name here, so lines classed as hr or indent fire
		// nothing at the line End.
		if (this.lastTokenName != null) {
			this.twoBuffer.fireLookBackAsEndToBuffer(this.lastTokenName, this.pairs.toArray(new Pair[0]));
			this.lastTokenName = null;
			this.pairs.clear();
		}
	}
}
