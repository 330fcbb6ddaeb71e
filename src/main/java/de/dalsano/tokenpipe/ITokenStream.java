/*
 * Extends the emitter with a debug output, the stack of currently open start tokens and the
 * current parse context.
 */
package de.dalsano.tokenpipe;

import java.util.Stack;

/**
 * {@link ITokenEmitter} with additional meta-data.
 * 
 * 
 */
public interface ITokenStream extends ITokenEmitter {

	public static final String DOCUMENT = "document";

	void debug(String s);

	Stack<IToken> getStartTokenStack();

	Object getParseContext();
}
