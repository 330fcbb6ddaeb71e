package de.dalsano.dwzmodel.io.import_before_kgif;

import com.valtevex.kgif.io.IFileFormat;

import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.api.IMyBase;

import java.io.File;
import java.io.IOException;

/**
 * Saves a base into a directory and opens it from there.
 */
public interface IStorageManger {

	/**
	 * @return true on success
	 */
	boolean saveAs(IMyBase myBase, File dir, String format, IoProgressReporter iop) throws IOException;

	/**
	 * Reads the directory into the item set of the base.
	 * 
	 * @return true on success
	 */
	boolean open(File dir, IMyBase myBase, IoProgressReporter iop) throws IOException;

	IFileFormat getFileFormat();

}
