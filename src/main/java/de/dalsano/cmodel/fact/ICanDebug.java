package de.dalsano.cmodel.fact;

/**
 * Something that can describe its state for debugging.
 */
public interface ICanDebug {

	/**
	 * @return a readable, possibly multi-line, description of the internal state
	 */
	String toDebugString();

}
