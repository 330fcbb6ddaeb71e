package de.dalsano.kfacet.impl.wiki.spi;

import org.zallalix.base.XId;

/**
 * Tells where the pages of entities are, so rendered wiki text can link to them.
 */
public interface IEntity2Href {

	/**
	 * @return the URL of the page that shows the item
	 */
	String getViewItemUrl(XId itemId);

	/**
	 * @return the URL of the page that lists all items with the name, or offers to create one
	 *         if there is none
	 */
	String getDisambiguateItemsUrl(String name);

}
