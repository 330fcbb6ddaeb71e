/*
 * Reads and writes item.txt property files as UTF-8 text, going through a reader and writer
 * instead of the ISO-8859-1 byte-stream form of Properties.
 */
package de.dalsano.ksource.impl.itemtxt;

import de.dalsano.datafiles.handler.AbstractPropertiesDataFileHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Properties;

public class ItemFileHandler extends AbstractPropertiesDataFileHandler {

	final static String EXTENSION = "item.txt";

	@Override
	public String getEncoding() {
		return "UTF-8";
	}

	@Override
	public String getExtension() {
		return EXTENSION;
	}

	@Override
	protected void load(Properties props, InputStream in) throws IOException {
		InputStreamReader reader = new InputStreamReader(in, getEncoding());
		props.load(reader);
		// Closing the reader also closes the given input stream.
		reader.close();
	}

	@Override
	protected void store(Properties props, OutputStream out) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(out, getEncoding());
		// Store writes this comment and a timestamp line above the entries.
		props.store(writer, "no comment on " + new Date());
		// Closing the writer flushes buffered text and closes the given output stream.
		writer.close();
	}

}
