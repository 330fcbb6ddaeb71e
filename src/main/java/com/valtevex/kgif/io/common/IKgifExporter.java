package com.valtevex.kgif.io.common;

import com.valtevex.kgif.v1_1_0.IEntityHandler;

import java.io.IOException;

/**
 * Writes the entities it receives in one file format into a sink. Set the sink (and optionally an
 * export filter) before the first entity arrives; {@link #close()} flushes, the sink stays open.
 */
public interface IKgifExporter extends IEntityHandler {

	/** @param exportConf null exports everything */
	void setExportConf(IExportConf exportConf);

	void setSink(IStreamSink sink);

	/** Ends the document if needed and flushes the sink. */
	void close() throws IOException;

}
