package org.zallalix.base;

import org.zallalix.base.value.XValue;

/**
 * The path repository/model/object/field to an entity; any part may be null. The text form is
 * "/r/m/o/f" with "-" for a missing part.
 */
public interface XAddress extends XValue, Comparable<XAddress> {

	XId getRepository();

	XId getModel();

	XId getObject();

	XId getField();

}
