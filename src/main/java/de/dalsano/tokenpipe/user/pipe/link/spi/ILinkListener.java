package de.dalsano.tokenpipe.user.pipe.link.spi;

import org.zallalix.base.XId;

/**
 * Is told about each link found while parsing.
 */
public interface ILinkListener {

	/**
	 * Why a link exists. The name is also used as a CSS class.
	 */
	enum LinkCause {
		/** written by hand in wiki text, e.g. [Other Item] */
		wikilink,
		/** a mention of an item's name found in wiki text */
		autolink,
		/** made by the application, e.g. for related items */
		app,
		/** a query result */
		query
	}

	/**
	 * @param linkTargetName the target's name, or null if only the id is known
	 * @param linkTargetId the target's id, or null if only the name is known
	 * @param linkText the text shown for the link
	 * @param createItems true if a target that does not exist yet should be created
	 * @param parseContext what is being parsed, e.g. the item, or null
	 */
	void onLink(String linkTargetName, XId linkTargetId, String linkText, LinkCause linkCause,
			boolean createItems, Object parseContext);

}
