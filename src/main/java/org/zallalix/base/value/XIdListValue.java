package org.zallalix.base.value;

import org.zallalix.base.XId;

/** An immutable list; changes return a new value. */
public interface XIdListValue extends XCollectionValue<XId> {

	XId get(int index);

	XIdListValue add(int index, XId entry);

	XIdListValue remove(int index);

}
