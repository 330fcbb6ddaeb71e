/*
 * Declares the key for the DataFiles directory, which has no default, so callers set it through
 * configureRequired.
 */
package de.dalsano.ksource.impl.itemtxt;

import java.io.File;

import org.zallalix.conf.IConfig;
import org.zallalix.conf.IConfigProvider;
import org.zallalix.conf.annotations.ConfDoc;
import org.zallalix.conf.annotations.ConfType;

/**
 * Conf Parameters.
 */
public class ConfParamsSourceDataFiles implements IConfigProvider {

	@ConfDoc("Directory with the data files (*.item.txt) of the DataFiles source")
	@ConfType(String.class)
	public final static String srcDir = "dataFiles-srcDir";

	@Override
	public void configureDefaults(IConfig conf) {
		// required configuration
	}

	/**
	 * Must run before {@link DataFileSource#init}, which reads the directory.
	 */
	public static void configureRequired(IConfig conf, File srcDir) {
		// Stored as an absolute path, so a relative File resolves against the working directory at
		// this moment.
		conf.set(ConfParamsSourceDataFiles.srcDir, srcDir.getAbsolutePath());
	}

}
