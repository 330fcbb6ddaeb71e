package com.valtevex.common.shared.util;

/**
 * Stack trace helpers that also work in GWT client code.
 */
public class SharedExceptionUtils_GwtEmul {

	/**
	 * @param ignore classes whose frames are skipped, as is this class
	 * @return the first calling frame outside the ignored classes as "pkg.Class.method(File.java:NN)", which IDE
	 *         consoles turn into a link, or "(unknown)" when the stack trace is not available
	 */
	public static String getCallerAsEclipseHyperlink(Class<?>... ignore) {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		for (StackTraceElement e : trace) {
			if (!isIgnored(e.getClassName(), ignore)) {
				return e.getClassName() + "." + e.getMethodName() + "(" + e.getFileName() + ":" + e.getLineNumber() + ")";
			}
		}
		return "(unknown)";
	}

	private static boolean isIgnored(String className, Class<?>[] ignore) {
		if (className.equals(SharedExceptionUtils_GwtEmul.class.getName())) {
			return true;
		}
		for (Class<?> c : ignore) {
			// nested and anonymous classes count as their outer class
			if (className.equals(c.getName()) || className.startsWith(c.getName() + "$")) {
				return true;
			}
		}
		return false;
	}

}
