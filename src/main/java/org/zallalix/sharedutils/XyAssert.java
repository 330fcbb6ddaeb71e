package org.zallalix.sharedutils;

/**
 * Switches on the Java assertions of the project's code.
 */
public class XyAssert {

	/**
	 * Enables the assert statements of classes loaded from now on by the class loader of this
	 * class and of the current thread.
	 */
	public static void enable() {
		XyAssert.class.getClassLoader().setDefaultAssertionStatus(true);
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if(cl != null)
			cl.setDefaultAssertionStatus(true);
	}
}
