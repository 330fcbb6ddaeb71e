package de.dalsano.tokenpipe;

/**
 * A component in a pipe that processes tokens on the lowest layer (at times
 * called the "leaf" of the tree).
 * 
 * @see IToken
 * 
 */
public interface ITokenSource extends IHasUpperTokenSink, IProvideMetaData {

}
