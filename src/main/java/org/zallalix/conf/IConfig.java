package org.zallalix.conf;

import java.util.Map;
import java.util.Set;

/**
 * Key-value configuration where an explicit value wins over a default, plus instances bound to
 * classes. Typed getters convert Strings ("true", "42") and one-element String arrays (web.xml
 * parameters).
 */
public interface IConfig {

	/** sets an explicit value */
	void set(String key, Object value);

	void setBoolean(String key, boolean value);

	void setStrings(String key, String[] values);

	/**
	 * @param replaceExisting if false, an existing default stays
	 */
	void setDefault(String key, Object value, boolean replaceExisting);

	/**
	 * @param replaceExisting if false, an existing default instance stays
	 */
	<T> void setDefault(Class<T> clazz, T instance, boolean replaceExisting);

	<T> void setInstance(Class<T> clazz, T instance);

	<T> void setResolver(Class<T> clazz, IResolver<T> resolver);

	/** @return false if the key is undefined */
	boolean getBoolean(String key);

	/** @return null if the key is undefined */
	String getString(String key);

	/** @throws IllegalStateException if the key is undefined */
	long getLong(String key);

	/** @throws IllegalStateException if the key is undefined */
	int getInt(String key);

	/**
	 * @return the values of a String array, a single String or a collection; empty if undefined
	 */
	Set<String> getStringSet(String key);

	/**
	 * @return the value converted to type, null if the key is undefined
	 * @throws ClassCastException if the value does not convert
	 */
	<T> T getAs(String key, Class<T> type);

	/** @return the raw value or null */
	Object tryToGet(String key);

	/** @throws IllegalStateException if the key has neither an explicit nor a default value */
	void assertDefined(String key);

	/**
	 * @return the explicit instance, else the resolver's result, else the default instance; null
	 *         if nothing is bound (logged as a warning)
	 */
	<T> T resolve(Class<T> clazz);

	/** like {@link #resolve(Class)}, but silent when nothing is bound */
	<T> T tryToResolve(Class<T> clazz);

	/** @return every defined key with its current value as text */
	Map<String, String> asMap();
}
