package de.dalsano.itemset;

import de.dalsano.cmodel.fact.CSymbol;
import de.dalsano.cmodel.fact.IHasWritableContent;

/**
 * A node of the knowledge base. Its content string is its name or title.
 */
public interface IItem extends IEntity, IHasWritableContent, CSymbol {

	/**
	 * @return the content as a string, or else the id
	 */
	String getDisplayString();

	void setIsReference(boolean isReference);

}
