package org.zallalix.base.value;

import java.io.Serializable;

/**
 * An immutable value. Values are equal by content; scalars print their plain content.
 */
public interface XValue extends Serializable {

	ValueType getType();

}
