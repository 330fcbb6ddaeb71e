package de.dalsano.resourceloader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Loads resources from the class path.
 */
public class ResourceLoaderTool {

	/**
	 * @param resourcePath e.g. "de/dalsano/dwz1/licenses/THIRD-PARTY-LICENSES.txt"
	 * @return the resource read as UTF-8 text
	 * @throws IOException if there is no such resource or it cannot be read
	 */
	public static String loadFromClassLoaderToString(String resourcePath) throws IOException {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		InputStream in = (cl == null ? ResourceLoaderTool.class.getClassLoader() : cl).getResourceAsStream(resourcePath);
		if(in == null) {
			throw new IOException("Resource not found on the classpath: '" + resourcePath + "'");
		}
		try (InputStream is = in) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

}
