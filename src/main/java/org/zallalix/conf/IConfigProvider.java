package org.zallalix.conf;

/**
 * A module's contribution of configuration defaults.
 */
public interface IConfigProvider {

	void configureDefaults(IConfig conf);
}
