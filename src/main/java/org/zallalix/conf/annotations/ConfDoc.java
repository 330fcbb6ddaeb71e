/*
 * Runtime-retained field annotation carrying a description for a configuration key constant.
 */
package org.zallalix.conf.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Documents a configuration key constant.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfDoc {

	/**
	 * The description text, readable by reflection.
	 */
	String value();
}
