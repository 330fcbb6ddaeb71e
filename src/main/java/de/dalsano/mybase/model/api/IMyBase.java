package de.dalsano.mybase.model.api;

import com.google.web.bindery.event.shared.EventBus;

import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.inference.IInfModel;
import de.dalsano.mybase.model.names.NameIndex;
import de.dalsano.mybase.model.search.ItemContentIndex;
import de.dalsano.mybase.model.search.PropertyContentIndex;
import de.dalsano.mybase.model.search.SearchEngine;
import de.dalsano.textsearch.spi.IContentResolver;
import de.dalsano.triplerules.IRuleEngine;

import org.zallalix.base.XId;
import org.zallalix.core.model.XModel;
import org.zallalix.index.ITripleIndex;

/**
 * One knowledge base: the item set with its inference model, indexes, search engine and event bus.
 */
public interface IMyBase {

	/** Adds the CDS built-in items, then the CDS axioms. */
	void addBuiltInsToItemSet(IoProgressReporter iop);

	ItemContentIndex itemContentIndex();

	PropertyContentIndex propertyContentIndex();

	/** Empties the indexes and the item set. */
	void clear();

	/** @return resolves the content string of any entity id */
	IContentResolver<XId> contentResolver();

	EventBus eventBus();

	XModel getXModel();

	/** @return the stated and the inferred triples */
	IInfModel infModel();

	IItemSet itemSet();

	NameIndex nameIndex();

	IRuleEngine<XId, XId, XId> ruleEngine();

	SearchEngine searchEngine();

	/** @return the stated triples */
	ITripleIndex<XId, XId, XId> tripleIndex();

	ITripleStats tripleStats();

	IndexManager indexManager();

}
