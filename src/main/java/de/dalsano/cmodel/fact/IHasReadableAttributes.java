package de.dalsano.cmodel.fact;

import java.util.Iterator;

import org.zallalix.base.XId;
import org.zallalix.base.value.XValue;

/**
 * Read access to key-value attributes.
 */
public interface IHasReadableAttributes {

	/**
	 * @return the value, or null if the attribute is not set
	 */
	XValue getAttribute(XId attributeId);

	Iterator<XId> attributes();

}
