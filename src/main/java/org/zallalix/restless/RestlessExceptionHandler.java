package org.zallalix.restless;

/**
 * Called by {@link Restless} with what a handler method threw.
 */
public interface RestlessExceptionHandler {

	/**
	 * @return true if handled; false lets the next handler, and finally the servlet container, deal
	 *         with it
	 */
	boolean handleException(Throwable t, IRestlessContext context);
}
