package de.dalsano.cmodel.fact;

import org.zallalix.base.XId;
import org.zallalix.base.value.XValue;

/**
 * Read and write access to key-value attributes.
 */
public interface IHasAttributes extends IHasReadableAttributes {

	/**
	 * @return true if the value changed
	 */
	boolean setAttribute(XId attributeId, XValue attributeValue);

}
