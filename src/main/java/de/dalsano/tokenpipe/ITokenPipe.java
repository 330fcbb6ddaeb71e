package de.dalsano.tokenpipe;

/**
 * Receives and processes {@link IToken IToken(s)} and may fire new tokens into
 * the stack.
 * 
 * Tokens stay on the stack while they are below the token being analyzed.
 * Although this is probably unusual at the time a new token arrives at a
 * tokenizer, a single token may travel across the stack more than once. Not
 * until there are no upper layers in which they can be further analyzed, they
 * may leave the stack.
 * 
 * @see IToken
 * 
 */
public interface ITokenPipe extends IProvideMetaData {

	/**
	 * Called once at the end of a document. At that time, incomplete tokens may
	 * be closed or discarded
	 */
	void onAfterDocument();

	void onAfterContentToken(ITokenStream stream, IToken startToken);

	/**
	 * Counterpart of onAfterDocument.
	 */
	void onBeforeDocument();

	void onBeforeContentToken(ITokenStream stream, IToken startToken);

	/**
	 * An int codepoint can hold a character outside the Basic Multilingual Plane, which a single
	 * char cannot.
	 */
	void onContentCodepoint(ITokenStream stream, int codepoint, int index, IToken startToken);

	/**
	 * TokenSink must pass on what they recognize is not a token and should
	 * fire() unknown sub-tokens.
	 * 
	 * @param stream
	 * @param token
	 */
	void onToken(ITokenStream stream, IToken token);

	void onException(Throwable t);

}
