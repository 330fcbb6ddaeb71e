package de.dalsano.tokenpipe;

import de.dalsano.tokenpipe.IToken.Kind;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.zallalix.env.Env;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Runs a stack of {@link ITokenPipe}s. A source at the bottom emits the document as Start, one
 * Content token holding the whole text, and End. Each pipe sits in a layer that hands it only the
 * tokens of the types it consumes (a Content token as before-hook, code points, after-hook and
 * onToken) and passes every other token straight up. The sink is on top.
 */
public class TokenPipeStack {

	private static final Logger log = LoggerFactory.getLogger(TokenPipeStack.class);

	private final Source source = new Source();

	private final List<Layer> layers = new ArrayList<Layer>();

	private ITokenSink sink;

	/**
	 * @param pipes index 0 is the lowest pipe, the last one is on top, below the sink
	 */
	public void stack(final ITokenSink sink, final ITokenPipe[] pipes) {
		this.sink = sink;
		this.layers.clear();
		ITokenSink upper = sink;
		for (int i = pipes.length - 1; i >= 0; i--) {
			Layer layer = new Layer(pipes[i], upper);
			this.layers.add(0, layer);
			upper = layer;
		}
		this.source.setUpperTokenSink(upper);
	}

	public void parse(final Reader r, final Object parseContext) throws IOException {
		StringWriter text = new StringWriter();
		r.transferTo(text);
		boolean sandbox = Boolean.parseBoolean(
				String.valueOf(Env.get().conf().tryToGet(ConfParamsTokenPipe.TokenSandbox)));
		this.sink.setParseContext(parseContext);
		for (Layer layer : this.layers) {
			layer.setParseContext(parseContext);
			layer.sandbox = sandbox;
		}
		try {
			for (Layer layer : this.layers) {
				layer.onBeforeDocument();
			}
			this.sink.onBeforeDocument();
			this.source.emit(text.toString());
			for (Layer layer : this.layers) {
				layer.onAfterDocument();
			}
			this.sink.onAfterDocument();
		} catch (Throwable t) {
			for (Layer layer : this.layers) {
				layer.onException(t);
			}
			this.sink.onException(t);
			throw t;
		}
	}

	public ITokenSource getSource() {
		return this.source;
	}

	/** Writes an HTML table of label, consumed and produced token types per layer. */
	public void dumpConfig(final File file) throws IOException {
		StringBuilder b = new StringBuilder(
				"<html><body><table border='1'>\n<tr><th>#</th><th>label</th><th>consumes</th><th>produces</th></tr>\n");
		List<IProvideMetaData> members = members();
		for (int i = 0; i < members.size(); i++) {
			IProvideMetaData m = members.get(i);
			b.append("<tr><td>" + i + "</td><td>" + m.getLabel() + "</td><td>"
					+ String.join(", ", m.consumedTokenTypes()) + "</td><td>"
					+ String.join(", ", m.producedTokenTypes()) + "</td></tr>\n");
		}
		b.append("</table></body></html>\n");
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		Files.write(file.toPath(), b.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Logs the tokens each layer fired and its debug lines in the last document (sandbox only). */
	public void dumpHistory() {
		for (Layer layer : this.layers) {
			log.info("[" + layer.getLabel() + "] " + layer.history.size() + " entries"
					+ (layer.sandbox ? "" : ", sandbox is off (" + ConfParamsTokenPipe.TokenSandbox + ")"));
			for (String s : layer.history) {
				log.info("[" + layer.getLabel() + "] " + s);
			}
		}
	}

	/** Logs the members of the stack, bottom first. */
	public void dump() {
		List<IProvideMetaData> members = members();
		for (int i = 0; i < members.size(); i++) {
			IProvideMetaData m = members.get(i);
			log.info(i + " [" + m.getLabel() + "] " + m.getClass().getName() + " consumes "
					+ Arrays.toString(m.consumedTokenTypes()) + " produces "
					+ Arrays.toString(m.producedTokenTypes()));
		}
	}

	/**
	 * Logs per layer the tokens received and fired, the time including the layers above and the
	 * time in the layer itself, summed over all parses.
	 */
	public void dumpStats() {
		for (int i = 0; i < this.layers.size(); i++) {
			Layer layer = this.layers.get(i);
			long self = layer.nanos - (i + 1 < this.layers.size() ? this.layers.get(i + 1).nanos : 0);
			log.info(String.format("[%s] in=%d out=%d total=%.2fms self=%.2fms", layer.getLabel(),
					layer.tokensIn, layer.tokensOut, layer.nanos / 1e6, self / 1e6));
		}
	}

	private List<IProvideMetaData> members() {
		List<IProvideMetaData> members = new ArrayList<IProvideMetaData>();
		members.add(this.source);
		members.addAll(this.layers);
		members.add(this.sink);
		return members;
	}

	/** Emits the document tokens. */
	private static final class Source implements ITokenSource {

		private ITokenSink upper;

		void emit(final String text) {
			IToken start = Pipes.startToken(ITokenStream.DOCUMENT);
			this.upper.onToken(start);
			this.upper.onToken(Pipes.token(Kind.Content, ITokenStream.DOCUMENT, text));
			IToken end = Pipes.endToken(ITokenStream.DOCUMENT);
			end.setStartToken(start);
			this.upper.onToken(end);
		}

		@Override
		public ITokenSink getUpperTokenSink() {
			return this.upper;
		}

		@Override
		public void setUpperTokenSink(final ITokenSink nextTokenSink) {
			this.upper = nextTokenSink;
		}

		@Override
		public String getLabel() {
			return "source";
		}

		@Override
		public String[] consumedTokenTypes() {
			return new String[0];
		}

		@Override
		public String[] producedTokenTypes() {
			return new String[] { ITokenStream.DOCUMENT };
		}
	}

	/**
	 * Wraps one pipe: receives tokens from below, is the stream the pipe fires to, and keeps the
	 * start tokens of everything it passed up, so each End leaves with its Start set.
	 */
	private static final class Layer implements ITokenSource, ITokenSink, ITokenStream {

		private final ITokenPipe pipe;
		private final Set<String> consumed;
		private final Stack<IToken> startTokens = new Stack<IToken>();
		private final List<String> history = new ArrayList<String>();
		private ITokenSink upper;
		private Object parseContext;
		private boolean sandbox;
		private long tokensIn;
		private long tokensOut;
		private long nanos;

		Layer(final ITokenPipe pipe, final ITokenSink upper) {
			this.pipe = pipe;
			this.upper = upper;
			this.consumed = new HashSet<String>(Arrays.asList(pipe.consumedTokenTypes()));
		}

		@Override
		public void onToken(final IToken token) {
			long t0 = System.nanoTime();
			this.tokensIn++;
			if (!this.consumed.contains(token.getType())) {
				fireToken(token);
			} else {
				if (token.isContent()) {
					this.pipe.onBeforeContentToken(this, token);
					String s = token.getChars();
					int cp;
					for (int i = 0; s != null && i < s.length(); i += Character.charCount(cp)) {
						cp = s.codePointAt(i);
						this.pipe.onContentCodepoint(this, cp, i, token);
					}
					this.pipe.onAfterContentToken(this, token);
				}
				this.pipe.onToken(this, token);
			}
			this.nanos += System.nanoTime() - t0;
		}

		@Override
		public void fireToken(final IToken token) {
			if (token.isStart()) {
				this.startTokens.push(token);
			} else if (token.isEnd()) {
				int i = this.startTokens.size() - 1;
				while (i >= 0 && !this.startTokens.get(i).getType().equals(token.getType())) {
					i--;
				}
				if (i >= 0) {
					token.setStartToken(this.startTokens.get(i));
					this.startTokens.setSize(i);
				}
			}
			if (this.sandbox) {
				this.history.add(token.toString(80, false));
			}
			this.tokensOut++;
			this.upper.onToken(token);
		}

		@Override
		public void debug(final String s) {
			if (this.sandbox) {
				this.history.add("debug: " + s);
			}
		}

		@Override
		public Stack<IToken> getStartTokenStack() {
			return this.startTokens;
		}

		@Override
		public Object getParseContext() {
			return this.parseContext;
		}

		@Override
		public void setParseContext(final Object parseContext) {
			this.parseContext = parseContext;
		}

		@Override
		public void onBeforeDocument() {
			this.startTokens.clear();
			this.history.clear();
			this.pipe.onBeforeDocument();
		}

		@Override
		public void onAfterDocument() {
			this.pipe.onAfterDocument();
		}

		@Override
		public void onException(final Throwable t) {
			this.pipe.onException(t);
		}

		@Override
		public ITokenSink getUpperTokenSink() {
			return this.upper;
		}

		@Override
		public void setUpperTokenSink(final ITokenSink nextTokenSink) {
			this.upper = nextTokenSink;
		}

		@Override
		public String getLabel() {
			return this.pipe.getLabel();
		}

		@Override
		public String[] consumedTokenTypes() {
			return this.pipe.consumedTokenTypes();
		}

		@Override
		public String[] producedTokenTypes() {
			return this.pipe.producedTokenTypes();
		}
	}

}
