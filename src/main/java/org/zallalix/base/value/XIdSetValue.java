package org.zallalix.base.value;

import org.zallalix.base.XId;

/** An immutable set; changes return a new value. */
public interface XIdSetValue extends XCollectionValue<XId> {

	XIdSetValue add(XId entry);

	XIdSetValue remove(XId entry);

}
