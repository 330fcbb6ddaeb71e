package de.dalsano.binstore_zip;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * A versioned archive whose writes go through a construction phase. That phase ends with
 * commitVersion() or abortVersion(); after a failed abort the archive can no longer be written.
 */
public interface IArchive {

	long getLastModified();

	/**
	 * @return the meta data map for this version.
	 * @throws IOException
	 *             on io error
	 * @throws AssertionError
	 *             if called when isUnderConstruction() is true
	 */
	Map<String, String> getMetaData() throws IOException;

	/**
	 * @param relPath
	 * @throws IOException
	 *             on io error
	 */
	InputStream openInputStream(String relPath) throws IOException;

	/**
	 * @param relPath
	 * @throws IOException
	 *             on io error
	 */
	OutputStream openOutputStream(String relPath) throws IOException;

	/**
	 * @return true if we are currently in the construction phase and must
	 *         {@link #commitVersion()} to continue.
	 */
	boolean isUnderConstruction();

	/**
	 * @throws IllegalStateException
	 *             if called when isUnderConstruction() is false
	 * @throws IOException
	 *             on io error
	 */
	void commitVersion() throws IllegalStateException, IOException;

	/**
	 * Abort version construction. Underlying version files must not exist after
	 * this call has been made. Otherwise no more writing on this archive will
	 * be possible (it will be broken).
	 * 
	 * @throws IllegalStateException if this archive is no longer in 'construction' mode, so must not be aborted
	 * @throws IOException on io error
	 */
	void abortVersion() throws IllegalStateException, IOException;
}
