package de.dalsano.tokenpipe;

import java.io.FileNotFoundException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * Provides a {@link Reader} for e.g. a HTML file etc.
 * 
 * 
 */
public interface IHasReader {
	/**
	 * Declares the failures for a missing backing file and for an unsupported character encoding.
	 */
	public Reader getReader() throws FileNotFoundException, UnsupportedEncodingException;

}
