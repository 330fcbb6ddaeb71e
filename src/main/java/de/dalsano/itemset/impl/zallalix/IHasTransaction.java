package de.dalsano.itemset.impl.zallalix;

import org.zallalix.base.change.XTransaction;

/**
 * Something that buffers changes and can turn them into one transaction.
 */
interface IHasTransaction {

	/**
	 * @return the buffered changes
	 */
	XTransaction toTransaction();

}
