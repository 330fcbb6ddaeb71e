package de.dalsano.tokenpipe;

/**
 * A component in a pipe knows the token sink to which it must send its
 * tokens.
 * 
 * 
 */
public interface IHasUpperTokenSink {

	ITokenSink getUpperTokenSink();

	/**
	 * Replaces the next sink upward. Parsers.validate follows these links to walk the chain.
	 */
	void setUpperTokenSink(ITokenSink nextTokenSink);
}
