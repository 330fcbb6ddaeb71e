package org.zallalix.restless;

/**
 * Names a path variable <code>{name}</code> or request parameter that {@link Restless} passes to a
 * String parameter of a handler method, by position.
 */
public class RestlessParameter {

	final String name;
	final String defaultValue;
	final boolean required;

	/** a required parameter: a request without it is answered with 400 */
	public RestlessParameter(String name) {
		this.name = name;
		this.defaultValue = null;
		this.required = true;
	}

	/** an optional parameter; defaultValue (may be null) is used when the request lacks it */
	public RestlessParameter(String name, String defaultValue) {
		this.name = name;
		this.defaultValue = defaultValue;
		this.required = false;
	}

	@Override
	public String toString() {
		return this.required ? this.name : this.name + "=" + this.defaultValue;
	}
}
