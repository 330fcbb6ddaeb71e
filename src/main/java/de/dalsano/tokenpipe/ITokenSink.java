package de.dalsano.tokenpipe;

/**
 * Something which can be used as a sink for tokens, usually as
 * {@link ITokenPipe ITokenPipe(s)} or as {@link ITokenSource ITokenSource(s)}.
 * 
 * 
 */
public interface ITokenSink extends IProvideMetaData {

	/**
	 * Unlike the ITokenPipe hooks, these sink hooks receive no ITokenStream argument.
	 */
	void onAfterDocument();

	void onBeforeDocument();

	/**
	 * @param token
	 *            to emit to the "uppper" layers
	 */
	void onToken(IToken token);

	void onException(Throwable t);

	/**
	 * @param parseContext
	 *            set the current parser context
	 */
	void setParseContext(Object parseContext);

}
