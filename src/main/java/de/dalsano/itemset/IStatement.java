package de.dalsano.itemset;

import de.dalsano.cmodel.fact.CTriple;

/**
 * A relation (subject, predicate, object) as an entity with its own id.
 */
public interface IStatement extends IEntity {

	CTriple getTriple();

}
