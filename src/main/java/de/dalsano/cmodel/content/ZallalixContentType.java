package de.dalsano.cmodel.content;

import org.zallalix.base.value.ValueType;

/**
 * Content type URIs of plain Zallalix values.
 */
public class ZallalixContentType {

	public static final String PREFIX = "zallalix:";

	/** @return e.g. "zallalix:String" */
	public static String toZallalixTypeUri(ValueType valueType) {
		return PREFIX + valueType.name();
	}

}
