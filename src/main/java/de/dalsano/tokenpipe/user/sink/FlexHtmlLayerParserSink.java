package de.dalsano.tokenpipe.user.sink;

import de.dalsano.texthtml.text.EncTool;
import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenSink;
import de.dalsano.tokenpipe.user.pipe.link.LinkPipe;
import de.dalsano.tokenpipe.user.pipe.link.LinkType;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkListener.LinkCause;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkToHtmlTranslator;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import org.zallalix.base.Base;

/**
 * Writes an HTML fragment: Start and End tokens become elements of their type (with their
 * <code>data-*</code> attributes), Content becomes escaped text. A 'link' Start, Content and End
 * becomes one call of the {@link ILinkToHtmlTranslator}. Elements still open at the end of the
 * document are closed.
 */
public class FlexHtmlLayerParserSink implements ITokenSink {

	private static final String LINK = "link";

	private final ILinkToHtmlTranslator linkToHtmlTranslator;

	private boolean generateHtml = true;

	private StringBuilder html = new StringBuilder();

	private final Deque<String> openElements = new ArrayDeque<String>();

	private IToken linkStart;

	private final StringBuilder linkText = new StringBuilder();

	/**
	 * @param linkToHtmlTranslator may be null: links are written as their text then
	 */
	public FlexHtmlLayerParserSink(final ILinkToHtmlTranslator linkToHtmlTranslator) {
		this.linkToHtmlTranslator = linkToHtmlTranslator;
	}

	/**
	 * @return the fragment of the last document
	 */
	public StringBuilder getResultHtmlFragment() {
		return this.html;
	}

	/**
	 * @param generateHtml if false, nothing is written, but links are still translated for their
	 *            side effects
	 */
	public void setGenerateHtml(final boolean generateHtml) {
		this.generateHtml = generateHtml;
	}

	@Override
	public String getLabel() {
		return "flexHtml";
	}

	@Override
	public String[] consumedTokenTypes() {
		return new String[] { "inline", "escaped", "pre", "code", "ul", "li", "h1", "h2", "h3", "h4", "h5", "h6", "br",
				"hr", "em", "strong", LINK };
	}

	@Override
	public String[] producedTokenTypes() {
		return new String[0];
	}

	@Override
	public void onBeforeDocument() {
		this.html = new StringBuilder();
		this.openElements.clear();
		this.linkStart = null;
	}

	@Override
	public void onAfterDocument() {
		while (!this.openElements.isEmpty()) {
			write("</" + this.openElements.pop() + ">");
		}
	}

	@Override
	public void onToken(final IToken token) {
		String type = token.getType();
		if (type.equals(LINK)) {
			onLinkToken(token);
			return;
		}
		switch (token.getKind()) {
		case Start:
			StringBuilder b = new StringBuilder("<").append(type);
			for (Map.Entry<String, String> e : token.getContextAsMap().entrySet()) {
				if (e.getKey().startsWith("data-")) {
					b.append(' ').append(e.getKey()).append("=\"").append(EncTool.htmlText(e.getValue())).append('"');
				}
			}
			if (type.equals("br") || type.equals("hr")) {
				write(b.append("/>"));
			} else {
				write(b.append('>'));
				this.openElements.push(type);
			}
			break;
		case Content:
			write(EncTool.htmlText(token.getChars()));
			break;
		case End:
			if (this.openElements.contains(type)) {
				String open;
				do {
					open = this.openElements.pop();
					write("</" + open + ">");
				} while (!open.equals(type));
			}
			break;
		}
	}

	private void onLinkToken(final IToken token) {
		switch (token.getKind()) {
		case Start:
			this.linkStart = token;
			this.linkText.setLength(0);
			break;
		case Content:
			this.linkText.append(token.getChars());
			break;
		case End:
			String text = this.linkText.toString();
			if (this.linkToHtmlTranslator == null) {
				write(EncTool.htmlText(text));
			} else {
				IToken s = this.linkStart;
				String id = s.getContextAsString(LinkPipe.TARGET_ID, null);
				write(this.linkToHtmlTranslator.createLink(s.getContextAsString(LinkPipe.TARGET_NAME, null),
						id == null ? null : Base.toId(id), text,
						LinkType.valueOf(s.getContextAsString(LinkPipe.LINK_TYPE, null)),
						LinkCause.valueOf(s.getContextAsString(LinkPipe.CAUSE, null)),
						s.getContextAsBoolean(LinkPipe.CREATE_ITEMS), this.generateHtml,
						s.getContextAsString(LinkPipe.CREATION_SOURCE, null)));
			}
			this.linkStart = null;
			break;
		}
	}

	private void write(final CharSequence s) {
		if (this.generateHtml) {
			this.html.append(s);
		}
	}

	@Override
	public void onException(final Throwable t) {
		// nothing to clean up; the next document starts afresh
	}

	@Override
	public void setParseContext(final Object parseContext) {
		// links carry their creation source, so the sink needs no context
	}

}
