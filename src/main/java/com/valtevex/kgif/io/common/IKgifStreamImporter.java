package com.valtevex.kgif.io.common;

import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.v1_1_0.IEntityHandler;

import de.dalsano.mybase.model.IoProgressReporter;

/**
 * Imports a stream of one file format by handing its content as KGIF entities to a handler, e.g.
 * de.dalsano.kgif.impl.itemset.KgifItemSetRead to fill an item set.
 */
public interface IKgifStreamImporter {

	FileFormat getFileFormat();

	String getLabel();

	/**
	 * Failures (I/O errors, corrupt data) are reported through {@link IoProgressReporter#reportException(Throwable)};
	 * the handler may have received part of the entities then.
	 *
	 * @return true on success
	 */
	boolean importStream(IStreamSource source, IEntityHandler handler, IoProgressReporter iop);

}
