/*
 * A facade over a TokenPipeStack that it creates itself. configurePipes, parse, getSource and the
 * dump methods all delegate to that stack, while validate hands this parser to Parsers.validate,
 * which walks the chain starting from getSource.
 */
package de.dalsano.tokenpipe;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * A stack of interconnected tokenizers starting with one tokenizer that handles
 * the document's content base strings.
 * 
 * 
 */
public class TokenPipeParser {

	private final static Logger log = LoggerFactory.getLogger(TokenPipeParser.class);

	private final TokenPipeStack stack;

	public TokenPipeParser() {
		this.stack = new TokenPipeStack();
	}

	public void parse(final Reader r, final Object parseContext) throws IOException {
		try {
			this.stack.parse(r, parseContext);
		} catch (Exception | Error e) {
			log.warn("Parse problems at " + parseContext);
			throw e;
		}
	}

	public void configurePipes(final ITokenSink parseHandler, final ITokenPipe... tokenPipes) {
		this.stack.stack(parseHandler, tokenPipes);
	}

	public void validate() {
		Parsers.validate(this);
	}

	public ITokenSource getSource() {
		return this.stack.getSource();
	}

	public void dumpConfig(final File sandbox) throws IOException {
		this.stack.dumpConfig(sandbox);
	}

	public void dumpHistory() {
		this.stack.dumpHistory();
	}

	public void dump() {
		this.stack.dump();
	}

	public void dumpStats() {
		this.stack.dumpStats();
	}

}
