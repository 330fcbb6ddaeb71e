package org.zallalix.conf;

/**
 * Creates the instance bound to a class in an {@link IConfig}, each time it is resolved.
 */
public interface IResolver<T> {

	T resolve();
}
