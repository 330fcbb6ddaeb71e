package de.dalsano.cmodel.fact;

import java.util.Iterator;

/**
 * A set of facts: symbols and triples.
 */
public interface CFactSource {

	Iterator<CSymbol> getSymbols();

	Iterator<CTriple> getTriples();

	/**
	 * @return first the symbols, then the triples
	 */
	Iterator<CEntity> getEntities();

	/**
	 * @return the source holding facts about this source, or null
	 */
	CFactSource getContextModel();

}
