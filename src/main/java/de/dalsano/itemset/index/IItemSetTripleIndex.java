package de.dalsano.itemset.index;

import org.zallalix.base.XId;

/**
 * An index over the triples of the statements.
 */
public interface IItemSetTripleIndex extends IItemSetManagedIndex {

	void onTripleAdd(XId s, XId p, XId o) throws Exception;

	void onTripleRemove(XId s, XId p, XId o) throws Exception;

}
