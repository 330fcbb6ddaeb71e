package de.dalsano.itemset.index;

import de.dalsano.itemset.IStatement;

/**
 * An index over statements.
 */
public interface IItemSetStatementIndex extends IItemSetManagedIndex {

	void onStatementAdd(IStatement statement) throws Exception;

	void onStatementChange(IStatement statement) throws Exception;

	/**
	 * @param statement with the triple it had before the removal
	 */
	void onStatementRemove(IStatement statement) throws Exception;

}
