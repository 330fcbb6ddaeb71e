/*
 * Maps structural tokens to HTML element tokens. Headline starts and ends become h tags, string
 * sections become code with their text renamed to inline, and each line End that ends neither a
 * list item nor a headline adds an empty br. This method fires nothing for other token types.
 */
package de.dalsano.tokenpipe.user.pipe;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenPipe;
import de.dalsano.tokenpipe.ITokenStream;
import de.dalsano.tokenpipe.Pipes;
import de.dalsano.tokenpipe.pipe.AbstractTokenPipe;

import org.zallalix.index.query.Pair;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Transforms 'string' tokens into 'code' tokens, headlines into h1-h6 and the
 * end of standard lines into 'br'
 */
public class ToHtmlTokenPipe extends AbstractTokenPipe implements ITokenPipe {

	private static final Logger log = LoggerFactory.getLogger(ToHtmlTokenPipe.class);

	@Override
	public String[] consumedTokenTypes() {
		return new String[] { "document", "string", "headline", "line" };
	}

	@Override
	public String[] producedTokenTypes() {
		return new String[] { "code", "h1", "h2", "h3", "h4", "h5", "h6", "br", "inline" };
	}

	@Override
	public String getLabel() {
		return "toHTml";
	}

	@Override
	public void onToken(ITokenStream stream, IToken token) {

		switch (token.getType()) {
		case "headline":
			assert token.getKind() != IToken.Kind.Content;
			// The level is capped at 6, so a headlineLevel of 7 or more still gives h6.
			stream.fireToken(Pipes.token(token.getKind(),
			        "h" + Math.min(token.getContextAsInt("headlineLevel"), 6)));
			break;

		case "line":

			if (token.isEnd()) {
				// lineType may sit on the End token or on the line Start; the Start is read only
				// when the End yields "standard".
				String linetype = token.getContextAsString("lineType", "standard");

				if (linetype.equals("standard")) {
					linetype = token.getStartToken().getContextAsString("lineType", "standard");
				}

				switch (linetype) {
				case "listItem":
				case "headline":
					break;
				case "standard":
				default:
					// Any other type, including an unset one, ends the line with a br start and
					// end pair.
					stream.fireToken(Pipes.startToken("br", new Pair<String, String>("trace", "obct-7")));
					stream.fireToken(Pipes.endToken("br", new Pair<String, String>("trace", "obct-8")));
					break;
				}

			}

			break;

		case "string":
			switch (token.getKind()) {
			case Start:
				stream.fireToken(Pipes.startToken("code", new Pair<String, String>("trace", "obct-5")));
				break;
			case Content:
				// The string text goes out as inline content between the code start and end.
				stream.fireToken(Pipes.renameToken(token, "inline"));
				break;
			case End:
				stream.fireToken(Pipes.endToken("code", new Pair<String, String>("trace", "obct-5")));
				break;
			}
			break;
		}
	}
}
