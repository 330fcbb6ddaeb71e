package de.dalsano.resourceloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the places on the class path where resources can live.
 */
public class ResourceClasspathScanner {

	/**
	 * @return a new, modifiable list of the existing directories and jar files of the class path
	 */
	public static List<File> getClasspathLocations() {
		List<File> locations = new ArrayList<File>();
		for(String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
			if(entry.isEmpty()) {
				continue;
			}
			File f = new File(entry);
			if(f.isDirectory() || (f.isFile() && f.getName().toLowerCase().endsWith(".jar"))) {
				locations.add(f);
			}
		}
		return locations;
	}

}
