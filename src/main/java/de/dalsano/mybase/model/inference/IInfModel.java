package de.dalsano.mybase.model.inference;

import de.dalsano.cmodel.fact.ICanDebug;
import de.dalsano.itemset.index.IItemSetManagedIndex;
import de.dalsano.itemset.index.IRecomputableState;
import de.dalsano.triplerules.IRuleEngine;

import java.util.Iterator;

import org.zallalix.base.IHasXId;
import org.zallalix.base.XId;
import org.zallalix.index.ITripleIndex;
import org.zallalix.index.ITripleSource;
import org.zallalix.index.query.ITriple;

/**
 * An zallalix inference model. Supports basic updating of base facts (add, remove)
 * and compute inferences based on rules present in the dataset.
 * 
 */
public interface IInfModel extends ITripleSource<XId, XId, XId>, IItemSetManagedIndex, ICanDebug, IHasXId,
		IRecomputableState {

	/**
	 * Computes the inferences from the rules held in the dataset, as described for this interface;
	 * the returned flag is defined by each implementation.
	 */
	boolean ensureInferenceIsComputed();

	/**
	 * The index of base facts alone, as opposed to the triples this model serves, which may
	 * include inferred ones.
	 */
	ITripleIndex<XId, XId, XId> getBaseTripleIndex();

	IRuleEngine<XId, XId, XId> getRuleEngine();

	Iterator<ITriple<XId, XId, XId>> getTriples(XId subject, XId predicate,
            XId object);
}
