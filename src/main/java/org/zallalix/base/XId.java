package org.zallalix.base;

import java.io.Serializable;

import org.zallalix.base.value.XValue;

/**
 * An immutable, validated identifier. {@link #toString()} returns the raw id text, which
 * {@link Base#toId(String)} turns back into an equal id.
 */
public interface XId extends XValue, IHasXId, Comparable<XId>, Serializable {

}
