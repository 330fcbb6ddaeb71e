package org.zallalix.index.query;

/**
 * A test on a key or entry in an index query.
 * 
 * @param <T> tested type
 */
public interface Constraint<T> {
	
	/**
	 * @return the value an equality test expects, or null for a wildcard
	 */
	T getExpected();
	
	boolean matches(T element);
	
	/**
	 * @return true if only elements equal to getExpected() match
	 */
	boolean isExact();
	
	/**
	 * @return true if every element matches
	 */
	boolean isStar();
	
}
