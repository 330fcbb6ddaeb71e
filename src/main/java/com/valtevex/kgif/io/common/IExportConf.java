/*
 * Filter that exporters consult once per entity: true writes the entity, false skips it.
 */
package com.valtevex.kgif.io.common;

import com.valtevex.kgif.v1_1_0.gen.Link;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.valtevex.kgif.v1_1_0.gen.Property;

/**
 * Decides which entities an exporter writes.
 */
public interface IExportConf {

	boolean shouldExport(Link link);

	boolean shouldExport(Node node);

	boolean shouldExport(Property property);

}
