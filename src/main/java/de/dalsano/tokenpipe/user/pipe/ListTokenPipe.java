package de.dalsano.tokenpipe.user.pipe;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenPipe;
import de.dalsano.tokenpipe.ITokenStream;
import de.dalsano.tokenpipe.Pipes;
import de.dalsano.tokenpipe.pipe.AbstractTokenPipe;

import org.zallalix.index.query.Pair;

/**
 * handle list depth, producing nested ul/li lists
 * 
 */
public class ListTokenPipe extends AbstractTokenPipe implements ITokenPipe {

	/**
	 * Fires one ul end per level above the target and returns the level reached. Going from 3 to 1
	 * fires two.
	 */
	private static int endLists(ITokenStream stream, int startListLevel, int targetListLevel) {
		int c = startListLevel;
		while (c > targetListLevel) {
			stream.fireToken(Pipes.endToken("ul", new Pair[0]));
			c--;
		}
		return c;
	}

	private static int startLists(ITokenStream stream, int startListLevel, int targetListLevel) {
		int c = startListLevel;
		while (c < targetListLevel) {
			stream.fireToken(Pipes.startToken("ul", new Pair[0]));
			c++;
		}
		return c;
	}

	private int currentListLevel;

	@Override
	public String getLabel() {
		return "list";
	}

	@Override
	public String[] consumedTokenTypes() {
		return new String[] { "document", "line", "listItem" };
	}

	@Override
	public String[] producedTokenTypes() {
		return new String[] { "document", "line", "ul", "li" };
	}

	@Override
	public void onBeforeDocument() {
		this.currentListLevel = 0;
	}

	@Override
	public void onToken(ITokenStream stream, IToken token) {
		switch (token.getType()) {
		case "document":
			// Lists still open at the document end are closed before it.
			if (token.isEnd()) {
				this.currentListLevel = endLists(stream, this.currentListLevel, 0);
			}
			stream.fireToken(token);
			break;
		case "line":
			if (token.isStart()) {
				// A line that is not a list item has no data-listLevel, which reads as 0.
				int targetListLevel = token.getContextAsInt("data-listLevel");
				// Deeper lists are closed, then missing ones opened; at most one of the two
				// fires anything. The ul tokens precede the line Start, so lists wrap whole
				// lines.
				this.currentListLevel = endLists(stream, this.currentListLevel, targetListLevel);
				this.currentListLevel = startLists(stream, this.currentListLevel, targetListLevel);
				stream.fireToken(token);
			} else if (token.isEnd()) {
				stream.fireToken(token);
				// lineType sits on the line Start token. A line that is not a list item closed all
				// lists at its Start already, so this finds none open.
				boolean listItemLine = token.getStartToken().getContextAsString("lineType", "normal")
				        .equals("listItem");
				if (!listItemLine) {
					this.currentListLevel = endLists(stream, this.currentListLevel, 0);
				}
			}
			break;
		case "listItem":
			assert token.getKind() != IToken.Kind.Content : "listItems only occur as Start & End";
			switch (token.getKind()) {
			case Start:
				stream.fireToken(Pipes.renameToken(token, "li"));
				break;
			case End:
				stream.fireToken(Pipes.renameToken(token, "li"));
				break;
			case Content:
				assert false : "listItems only occur as Start & End";
			}
			break;
		}
	}
}
