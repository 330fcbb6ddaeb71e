package com.valtevex.kgif.io.common;

import java.io.IOException;
import java.io.Reader;

/**
 * A named character stream to import from.
 */
public interface IStreamSource {

	/** @return a file name or path, used in messages and by importers that need a location */
	String getSourceName();

	/** @return a new reader; the caller closes it */
	Reader getReader() throws IOException;

}
