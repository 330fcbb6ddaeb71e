package de.dalsano.kfacet.impl.wiki.parser;

import de.dalsano.tokenpipe.ITokenPipe;
import de.dalsano.tokenpipe.TokenPipeParser;
import de.dalsano.tokenpipe.user.pipe.EmphTokenPipe2;
import de.dalsano.tokenpipe.user.pipe.EscapeTokenPipe;
import de.dalsano.tokenpipe.user.pipe.HtmlEmphPipe;
import de.dalsano.tokenpipe.user.pipe.LineTypeTokenPipe;
import de.dalsano.tokenpipe.user.pipe.ListTokenPipe;
import de.dalsano.tokenpipe.user.pipe.NewLineTokenPipe;
import de.dalsano.tokenpipe.user.pipe.PreStringTokenPipe2;
import de.dalsano.tokenpipe.user.pipe.ToHtmlTokenPipe;
import de.dalsano.tokenpipe.user.pipe.link.LinkInfo;
import de.dalsano.tokenpipe.user.pipe.link.LinkPipe;
import de.dalsano.tokenpipe.user.pipe.link.spi.IAutoLinkSearchEngine;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkListener;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkToHtmlTranslator;
import de.dalsano.tokenpipe.user.sink.FlexHtmlLayerParserSink;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

import org.zallalix.base.XId;
import org.zallalix.conf.IConfig;
import org.zallalix.env.Env;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

public class JspWikiDwzParser {
	private static final Logger log = LoggerFactory.getLogger(JspWikiDwzParser.class);

	private final FlexHtmlLayerParserSink sink;
	private final LinkPipe linkPipe;

	/**
	 * The stack is created at field initialisation, before the constructor body runs, so
	 * configurePipes can be called there.
	 */
	private final TokenPipeParser stack = new TokenPipeParser();
	
	public static void main(String[] args) throws IOException {
		IConfig conf=Env.get().conf();
		conf.setBoolean("TokenSandbox", false);
		
		// main passes null for the listener, translator and engine. The parser is built only so
		// the pipeline can be dumped and validated, not to parse text.
		JspWikiDwzParser p = new JspWikiDwzParser(null, null, null);
		p.stack.dump();
		System.out.println("Validating ... _________________________________");
		p.stack.validate();

		// The path is relative to the working directory.
		p.stack.dumpConfig(new File("./target/pipeline.html"));
		
	}
	

	/**
	 * @param linkListener
	 *            for link tokens
	 * @param linkToHtmlTranslator
	 *            for link tokens
	 * @param autolinkSearchEngine
	 *            the engine that finds and configures AutoLinks
	 */
	public JspWikiDwzParser(final ILinkListener linkListener, final ILinkToHtmlTranslator linkToHtmlTranslator,
	        final IAutoLinkSearchEngine<LinkInfo, XId> autolinkSearchEngine) {
		
		// The sink is kept in a field so that getResultHtmlFragment and setGenerateHtml reach the
		// same instance the stack writes to.
		this.sink = new FlexHtmlLayerParserSink(linkToHtmlTranslator);
		// The same linkPipe instance goes into the stack below. The link setters therefore change
		// the pipeline that parse runs.
		this.linkPipe = new LinkPipe(linkListener, autolinkSearchEngine);
		
		// instantiation order == stack order, last one is on top
		this.stack.configurePipes(this.sink, new ITokenPipe[] {
				new PreStringTokenPipe2(),
				new EscapeTokenPipe(),
				new NewLineTokenPipe(),
				new LineTypeTokenPipe(),
				new ListTokenPipe(),
				this.linkPipe,
				new EmphTokenPipe2(),
				new HtmlEmphPipe(),
				new ToHtmlTokenPipe(),
		});
	
	}

	public void dumpStats() {
	    this.stack.dumpStats();
    }

	/**
	 * @return the constructed DOM. only counts after
	 *         {@link #parse(Reader, Object)} has been called
	 */
	public StringBuilder getResultHtmlFragment() {
		return this.sink.getResultHtmlFragment();
	}

	/**
	 * @return the sink that produces the result
	 */
	public FlexHtmlLayerParserSink getSink() {
		return this.sink;
	}
	
	public TokenPipeParser getStack() {
	    return this.stack;
    }

	/**
	 * @return true if autolinks should be searched according to the
	 *         autolink search engine
	 */
	public boolean isFindAutoLinks() {
		return this.linkPipe.isFindAutoLinks();
	}

	/**
	 * Parse wiki text
	 * 
	 * @param wikiText
	 *            to parse
	 * @param parseContext
	 *            e.g. the ItemAddress in which the wiki text is parsed, or null
	 * @throws IOException
	 */
	public void parse(final Reader wikiText, final Object parseContext) throws IOException {
	    // Output is written into the sink and read afterwards through getResultHtmlFragment or
	    // getSink.
	    this.stack.parse(wikiText, parseContext);
	}

	/**
	 * @param createManualLinks
	 *            true if manually written links should be created
	 */
	public void setCreateManualLinks(final boolean createManualLinks) {
		this.linkPipe.setCreateManualLinks(createManualLinks);
	}

	/**
	 * @param findAutoLinks
	 *            - true if autolinks should be searched according to the
	 *            autolink search engine
	 */
	public void setFindAutoLinks(final boolean findAutoLinks) {
		// Delegates to the pipe in the stack, so the setting applies to later parse calls.
		this.linkPipe.setFindAutoLinks(findAutoLinks);
	}

	/**
	 * @param generateHtml
	 *            true if the sink should generate HTML
	 */
	public void setGenerateHtml(final boolean generateHtml) {
		this.sink.setGenerateHtml(generateHtml);
	}

	/**
	 * @param listener
	 *            can be null -> no autolink listening
	 */
	public void setItemLinkListener(final ILinkListener listener) {
		this.linkPipe.setItemLinkListener(listener);
	}

}
