package de.dalsano.datafiles.handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Reads and writes data files "NAME.EXTENSION" that hold {@link Properties}. Subclasses choose
 * extension, encoding and the exact syntax.
 */
public abstract class AbstractPropertiesDataFileHandler {

	public abstract String getEncoding();

	/** @return the extension without leading dot, e.g. "item.txt" */
	public abstract String getExtension();

	protected abstract void load(Properties props, InputStream in) throws IOException;

	protected abstract void store(Properties props, OutputStream out) throws IOException;

	/** @return true for a file with this handler's extension */
	public boolean accepts(File file) {
		return file.isFile() && file.getName().endsWith("." + getExtension());
	}

	/** @return the file name without the extension */
	public String getName(File file) {
		String name = file.getName();
		return name.substring(0, name.length() - getExtension().length() - 1);
	}

	/** @return the file of the given name in dir */
	public File getFile(File dir, String name) {
		return new File(dir, name + "." + getExtension());
	}

	public Properties read(File file) throws IOException {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			load(props, in);
		}
		return props;
	}

	public void write(File file, Properties props) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			store(props, out);
		}
	}

}
