package de.dalsano.velocity;

/**
 * Supplies what a page template sees: see {@link VelocityManager#toMap(IVelocitySupport)}.
 */
public interface IVelocitySupport {

	/**
	 * @return the packages holding the message bundles of the page, or null for none
	 */
	String[] getMessagePackages();

	/**
	 * @return the object templates reach as $page
	 */
	Object getDataForContext();

	/**
	 * @return the object templates reach as $debug, or null
	 */
	Object getDebugDataForContext();

}
