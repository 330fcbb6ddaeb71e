package org.zallalix.core.model.impl.memory;

import org.zallalix.core.model.XModel;

/** An {@link XModel} held in memory. */
public interface IMemoryModel extends XModel {

}
