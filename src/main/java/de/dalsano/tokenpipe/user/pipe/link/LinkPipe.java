package de.dalsano.tokenpipe.user.pipe.link;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.IToken.Kind;
import de.dalsano.tokenpipe.ITokenStream;
import de.dalsano.tokenpipe.Pipes;
import de.dalsano.tokenpipe.pipe.AbstractTokenPipe;
import de.dalsano.tokenpipe.user.pipe.link.spi.IAutoLinkSearchEngine;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkListener;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkListener.LinkCause;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zallalix.base.XId;
import org.zallalix.index.query.Pair;

/**
 * Finds links in 'inline' content: manual links <code>[target]</code> and
 * <code>[text|target]</code>, and auto links (names of link targets mentioned in the remaining
 * text). Each link becomes 'link' Start (attributes below), Content (the link text) and End.
 * <code>~</code> escapes the following word or run of one character, <code>[[</code> gives a
 * literal '['; escaped text leaves as 'escaped' Content, which no later markup pipe reads.
 */
public class LinkPipe extends AbstractTokenPipe {

	/** Attributes of the 'link' Start token */
	public static final String TARGET_NAME = "targetName", TARGET_ID = "targetId", LINK_TYPE = "linkType",
			CAUSE = "cause", CREATE_ITEMS = "createItems", CREATION_SOURCE = "creationSource";

	private static final String LINK = "link", ESCAPED = "escaped";

	/** group 1: escaped text; group 3: body of a manual link; neither: "[[" */
	private static final Pattern MARKUP = Pattern
			.compile("~([\\p{L}\\p{N}]+|(\\S)\\2*)|\\[\\[|\\[([^\\[\\]]+)\\]");

	private static final Pattern URI_TARGET = Pattern.compile("[a-zA-Z][a-zA-Z0-9+.-]*://\\S+|mailto:\\S+");

	private static final Pattern EMAIL_TARGET = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	private final IAutoLinkSearchEngine<LinkInfo, XId> autolinkSearchEngine;

	private ILinkListener linkListener;

	private boolean createManualLinks = true;

	private boolean findAutoLinks = true;

	/**
	 * @param linkListener may be null
	 * @param autolinkSearchEngine may be null: no auto links then
	 */
	public LinkPipe(final ILinkListener linkListener,
			final IAutoLinkSearchEngine<LinkInfo, XId> autolinkSearchEngine) {
		this.linkListener = linkListener;
		this.autolinkSearchEngine = autolinkSearchEngine;
	}

	@Override
	public String getLabel() {
		return LINK;
	}

	@Override
	public String[] consumedTokenTypes() {
		return new String[] { "inline" };
	}

	@Override
	public String[] producedTokenTypes() {
		return new String[] { "inline", LINK, ESCAPED };
	}

	public boolean isFindAutoLinks() {
		return this.findAutoLinks;
	}

	/**
	 * @param createManualLinks if false, manual link markup stays text
	 */
	public void setCreateManualLinks(final boolean createManualLinks) {
		this.createManualLinks = createManualLinks;
	}

	public void setFindAutoLinks(final boolean findAutoLinks) {
		this.findAutoLinks = findAutoLinks;
	}

	public void setItemLinkListener(final ILinkListener linkListener) {
		this.linkListener = linkListener;
	}

	@Override
	public void onToken(final ITokenStream stream, final IToken token) {
		if (!token.isContent()) {
			stream.fireToken(token);
			return;
		}
		String s = token.getChars();
		Pair<String, String>[] context = token.getContextAsPairsAndAdd();
		Matcher m = MARKUP.matcher(s);
		int pos = 0;
		while (m.find()) {
			plainText(stream, s.substring(pos, m.start()), context);
			pos = m.end();
			String body = m.group(3);
			if (m.group(1) != null) {
				escaped(stream, m.group(1));
			} else if (body == null) {
				escaped(stream, "[");
			} else {
				int bar = body.indexOf('|');
				String target = body.substring(bar + 1).trim();
				String text = bar < 0 ? "" : body.substring(0, bar).trim();
				// "[{…}]" is plugin markup
				if (!this.createManualLinks || target.isEmpty() || target.startsWith("{")) {
					escaped(stream, m.group());
				} else {
					link(stream, new LinkInfo(m.start(), m.end(), target, null, linkType(target), LinkCause.wikilink),
							text.isEmpty() ? target : text, "[", "]");
				}
			}
		}
		plainText(stream, s.substring(pos), context);
	}

	private static LinkType linkType(final String target) {
		if (URI_TARGET.matcher(target).matches()) {
			return LinkType.URI;
		}
		return EMAIL_TARGET.matcher(target).matches() ? LinkType.Email : LinkType.WikiName;
	}

	/** Fires text as inline, with the auto links in it as links. */
	private void plainText(final ITokenStream stream, final String text, final Pair<String, String>[] context) {
		int pos = 0;
		if (this.findAutoLinks && this.autolinkSearchEngine != null && !text.isEmpty()) {
			for (LinkInfo info : this.autolinkSearchEngine.findAutoLinks(text)) {
				if (info.getStart() < pos) {
					continue;
				}
				inline(stream, text.substring(pos, info.getStart()), context);
				link(stream, info, text.substring(info.getStart(), info.getEnd()), "", "");
				pos = info.getEnd();
			}
		}
		inline(stream, text.substring(pos), context);
	}

	private static void inline(final ITokenStream stream, final String text, final Pair<String, String>[] context) {
		if (!text.isEmpty()) {
			stream.fireToken(Pipes.token(Kind.Content, "inline", text, context));
		}
	}

	private static void escaped(final ITokenStream stream, final String text) {
		stream.fireToken(Pipes.token(Kind.Content, ESCAPED, text));
	}

	/**
	 * Tells the listener, then fires the link tokens. Only manual links may create their target.
	 */
	private void link(final ITokenStream stream, final LinkInfo info, final String text, final String startChars,
			final String endChars) {
		boolean createItems = info.getCause() == LinkCause.wikilink;
		Object parseContext = stream.getParseContext();
		if (this.linkListener != null) {
			this.linkListener.onLink(info.getTargetName(), info.getTargetId(), text, info.getCause(), createItems,
					parseContext);
		}
		List<Pair<String, String>> atts = new ArrayList<Pair<String, String>>();
		if (info.getTargetName() != null) {
			atts.add(new Pair<String, String>(TARGET_NAME, info.getTargetName()));
		}
		if (info.getTargetId() != null) {
			atts.add(new Pair<String, String>(TARGET_ID, info.getTargetId().toString()));
		}
		atts.add(new Pair<String, String>(LINK_TYPE, info.getLinkType().name()));
		atts.add(new Pair<String, String>(CAUSE, info.getCause().name()));
		atts.add(new Pair<String, String>(CREATE_ITEMS, "" + createItems));
		atts.add(new Pair<String, String>(CREATION_SOURCE, "parseContext:" + parseContext));
		@SuppressWarnings("unchecked")
		Pair<String, String>[] attArray = atts.toArray(new Pair[atts.size()]);
		stream.fireToken(Pipes.token(Kind.Start, LINK, startChars, attArray));
		stream.fireToken(Pipes.token(Kind.Content, LINK, text));
		stream.fireToken(Pipes.token(Kind.End, LINK, endChars));
	}

}
