/*
 * Drives wiki markup through a JspWikiDwzParser and compares the HTML fragment and the link events
 * it produces with expected strings. The parser is wired with three pieces: a link translator
 * lambda, a fake auto-link engine that knows one item, and a listener that records each link.
 * JUnit makes a new instance for each test method, so each test sees an empty links list and a
 * zero counter and checks only its own calls. A second helper runs chosen token pipes alone into a
 * proxy sink, to check that the pipes pass tokens on and close open structures at the document
 * end.
 */
package de.dalsano.tokenpipe.user.sink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.dalsano.kfacet.impl.wiki.parser.JspWikiDwzParser;
import de.dalsano.tokenpipe.user.pipe.link.LinkInfo;
import de.dalsano.tokenpipe.user.pipe.link.LinkType;
import de.dalsano.tokenpipe.user.pipe.link.spi.IAutoLinkSearchEngine;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkListener.LinkCause;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenPipe;
import de.dalsano.tokenpipe.ITokenSink;
import de.dalsano.tokenpipe.TokenPipeParser;
import de.dalsano.tokenpipe.user.pipe.BufferingTokenPipe;
import de.dalsano.tokenpipe.user.pipe.LineTypeTokenPipe;
import de.dalsano.tokenpipe.user.pipe.ListTokenPipe;
import de.dalsano.tokenpipe.user.pipe.NewLineTokenPipe;
import de.dalsano.tokenpipe.user.pipe.PreStringTokenPipe2;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.zallalix.base.Base;
import org.zallalix.base.XId;

/**
 * Wiki text through the pipes as the wiki facet stacks them (JspWikiDwzParser) into the HTML sink.
 */
public class WikiTextToHtmlTest {

	/**
	 * Id that the fake engine attaches to every match; it shows up as href='fourth-item' in
	 * rendered autolinks and as the target in the listener records.
	 */
	private static final XId FOURTH = Base.toId("fourth-item");

	/** what the link listener heard: cause, target, createItems, parse context */
	private final List<String> links = new ArrayList<String>();

	/** knows one item name, "Fourth Item" */
	private final IAutoLinkSearchEngine<LinkInfo, XId> engine = text -> {
		List<LinkInfo> found = new ArrayList<LinkInfo>();
		// Searching again from i + 1 finds every occurrence. The end offset i + 11 is the length
		// of "Fourth Item", so for the text "Fourth Item" alone the single hit spans 0 to 11.
		for (int i = text.indexOf("Fourth Item"); i >= 0; i = text.indexOf("Fourth Item", i + 1)) {
			found.add(new LinkInfo(i, i + 11, "Fourth Item", FOURTH, LinkType.WikiName, LinkCause.autolink));
		}
		return found;
	};

	/** links rendered without HTML, for their side effects */
	private int translatedWithoutHtml;

	/**
	 * Normal rendering, with HTML output switched on.
	 */
	private String toHtml(String wiki) throws IOException {
		return toHtml(wiki, true);
	}

	private String toHtml(String wiki, boolean generateHtml) throws IOException {
		// With html true the translator builds an anchor whose class is the cause followed by the
		// type, and whose href is the id when one was found, else the name. With html false it
		// returns the counter's value as text and then bumps it, so each translated link adds one.
		JspWikiDwzParser parser = new JspWikiDwzParser(null, (name, id, text, type, cause, createItems, html,
				source) -> html ? "<a class='" + cause + " " + type + "' href='" + (id == null ? name : id) + "'>"
						+ text + "</a>" : "" + this.translatedWithoutHtml++,
				this.engine);
		// Both settings are made before parse, which is the call that fills the fragment read
		// below.
		parser.setGenerateHtml(generateHtml);
		// Each record has the form cause:target:createItems:context, where the target is the id
		// when one is present, else the name.
		parser.setItemLinkListener((name, id, text, cause, createItems, context) -> this.links
				.add(cause + ":" + (id == null ? name : id) + ":" + createItems + ":" + context));
		// "page" is the context that ends every listener record in the expected strings.
		parser.parse(new StringReader(wiki), "page");
		return parser.getResultHtmlFragment().toString();
	}

	@Test
	public void pageWithHeadingListEmphasisLinkAndAutoLink() throws IOException {
		String html = toHtml("!!! Title\n* one\n** two\nSome __bold__ and _italic_ text\n"
				+ "See [Other Item] and [the site|http://x.org/a] about Fourth Item.\n"
				+ "* last");
		// Three bangs give an h2, and the second-level item opens a ul nested inside the outer ul.
		// Each plain text line ends in <br/>, and "* last" opens a fresh list because the text
		// lines closed the first one. Explicit links are reported with createItems true, while the
		// autolink is reported with false.
		assertEquals("<h2> Title</h2><ul><li data-listLevel=\"1\">one</li><ul><li data-listLevel=\"2\">two</li></ul></ul>"
				+ "Some <strong>bold</strong> and <em>italic</em> text<br/>"
				+ "See <a class='wikilink WikiName' href='Other Item'>Other Item</a> and "
				+ "<a class='wikilink URI' href='http://x.org/a'>the site</a> about "
				+ "<a class='autolink WikiName' href='fourth-item'>Fourth Item</a>.<br/>"
				+ "<ul><li data-listLevel=\"1\">last</li></ul>", html);
		assertEquals("[wikilink:Other Item:true:page, wikilink:http://x.org/a:true:page, "
				+ "autolink:fourth-item:false:page]", this.links.toString());
	}

	@Test
	public void withoutHtmlLinksAreStillReportedAndTranslated() throws IOException {
		// With HTML off the fragment is empty, yet the translator still ran once for the explicit
		// link and once for the autolink, taking the counter from 0 to 2.
		assertEquals("", toHtml("* [Other Item] and Fourth Item", false));
		assertEquals(2, this.translatedWithoutHtml);
		assertEquals("[wikilink:Other Item:true:page, autolink:fourth-item:false:page]", this.links.toString());
	}

	@Test
	public void unclosedOrEscapedMarkupStaysText() throws IOException {
		// Unmatched __ and _ stay literal, and angle brackets are escaped as entities.
		assertEquals("a __b _c_<br/>x &lt;y&gt; *z<br/>", toHtml("a __b _c_\nx <y> *z"));
		// A tilde suppresses the link, the bold and the autolink after it and is itself dropped,
		// [[ gives a literal [, and a tilde before a space or at the line end is kept as written.
		assertEquals("[Not a link] __no bold__ Fourth Item [{Plugin}] [x<br/>"
				+ "a ~ b~<br/>", toHtml("~[Not a link] ~__no bold~__ ~Fourth Item [{Plugin}] [[x\na ~ b~"));
		// None of these texts reach the listener.
		assertEquals("[]", this.links.toString());
	}

	@Test
	public void preAndStringKeepTheirContent() throws IOException {
		// Content inside triple braces is kept verbatim in a pre block, including link, bold and
		// tilde syntax. Double-quoted text becomes a code span in which the link is not parsed.
		assertEquals("Code:<br/><pre>\n[Other] __x__ ~y\n</pre><br/>say <code>hi [Other]</code> now<br/>",
				toHtml("Code:\n{{{\n[Other] __x__ ~y\n}}}\nsay \"hi [Other]\" now"));
		// Triple quotes make a code span that may cross a line break. The run "c""d" stays text,
		// with each quote escaped as &quot;.
		assertEquals("x <code>a\nb</code> y &quot;c&quot;&quot;d<br/>", toHtml("x \"\"\"a\nb\"\"\" y \"c\"\"d"));
		assertEquals("[]", this.links.toString());
	}

	/** @return the Start and End tokens that leave the pipes, as kind and type */
	private static String tokens(String text, ITokenPipe... pipes) throws IOException {
		StringBuilder b = new StringBuilder();
		TokenPipeParser parser = new TokenPipeParser();
		// Every ITokenSink method on the proxy returns null. Only onToken with a non-content token
		// appends its kind and type, so text tokens never show up in the result.
		parser.configurePipes((ITokenSink) Proxy.newProxyInstance(ITokenSink.class.getClassLoader(),
				new Class<?>[] { ITokenSink.class }, (p, m, a) -> {
					if (m.getName().equals("onToken") && !((IToken) a[0]).isContent()) {
						b.append(((IToken) a[0]).getKind()).append(' ').append(((IToken) a[0]).getType()).append(", ");
					}
					return null;
				}), pipes);
		parser.parse(new StringReader(text), null);
		return b.toString();
	}

	@Test
	public void pipesPassOnAndCloseAtTheDocumentEnd() throws IOException {
		// The text x yields only content tokens, so only the document start and end that
		// BufferingTokenPipe passes on are recorded.
		assertEquals("Start document, End document, ", tokens("x", new BufferingTokenPipe()));
		String list = tokens("a\n* one", new PreStringTokenPipe2(), new NewLineTokenPipe(), new LineTypeTokenPipe(),
				new ListTokenPipe());
		// Only the tail is compared. The list opened by "* one" is closed at the document end from
		// the inside out: li, then line, then ul, then document.
		assertTrue(list, list.endsWith("Start ul, Start line, Start li, End li, End line, End ul, End document, "));
	}

}
