package de.dalsano.itemset.impl.zallalix;

/**
 * A model that buffers the changes made through its objects ({@link WrapObject}) and turns them
 * into one transaction.
 */
interface WrapModel extends IHasTransaction {

}
