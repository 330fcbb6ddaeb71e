package com.valtevex.kgif.io.common;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A named byte stream to export into. Exporters write and flush; whoever created the sink closes
 * it.
 */
public interface IStreamSink {

	String getSinkName();

	OutputStream getOutputStream();

	/** Flushes and closes the stream; later calls do nothing. */
	void close() throws IOException;

}
