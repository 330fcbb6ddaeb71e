package org.zallalix.base.util;

import org.zallalix.base.XId;
import org.zallalix.base.rmof.XReadableObject;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Dumps objects to the log.
 */
public class DumpUtilsBase {

	private static final Logger log = LoggerFactory.getLogger(DumpUtilsBase.class);

	/**
	 * Logs the object's address and one line per field with its value, at level info.
	 * 
	 * @return the dump
	 */
	public static String dump(String indent, XReadableObject xo) {
		StringBuilder b = new StringBuilder();
		b.append(indent).append("object ").append(xo.getAddress()).append(" rev ").append(xo.getRevisionNumber());
		for (XId fieldId : xo) {
			b.append('\n').append(indent).append("  ").append(fieldId).append(" = ")
			        .append(xo.getField(fieldId).getValue());
		}
		log.info(b.toString());
		return b.toString();
	}

}
