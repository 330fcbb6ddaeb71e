package de.dalsano.files;

/**
 * File name helpers.
 */
public class FilenameUtils {

	/**
	 * @return the text after the last '.' of the last path segment, e.g. "lock" for "dir.lock";
	 *         "" if there is none
	 */
	public static String getExtension(String filename) {
		return org.apache.commons.io.FilenameUtils.getExtension(filename);
	}

}
