package de.dalsano.tokenpipe.user.pipe.link;

/**
 * What the target of a link is written as.
 */
public enum LinkType {
	/** the name of an item */
	WikiName,
	/** an absolute URI such as http://… or mailto:… */
	URI,
	/** an e-mail address */
	Email
}
