/*
 * Declares the single callback through which a component passes a token on.
 */
package de.dalsano.tokenpipe;

public interface ITokenEmitter {

	void fireToken(IToken token);

}
