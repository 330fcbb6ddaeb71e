package com.valtevex.kgif.io.common.impl;

import com.valtevex.kgif.io.common.IKgifStreamImporter;
import com.valtevex.kgif.io.common.IStreamSource;
import com.valtevex.kgif.v1_1_0.IEntityHandler;

import de.dalsano.mybase.model.IoProgressReporter;

import java.io.IOException;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Base of importers that turn a stream into KGIF entities. {@link #importStream} reports start, end
 * and failure of {@link #transformToEntityHandler} through the progress reporter.
 */
public abstract class AbstractImporterToEntityHandler implements IKgifStreamImporter {

	private static final Logger log = LoggerFactory.getLogger(AbstractImporterToEntityHandler.class);

	/**
	 * Reads the source and hands its entities, framed by onStart and onEnd, to the handler.
	 *
	 * @throws IOException on read errors and corrupt data
	 */
	public abstract void transformToEntityHandler(IStreamSource source, IEntityHandler handler, IoProgressReporter iop)
			throws IOException;

	@Override
	public boolean importStream(IStreamSource source, IEntityHandler handler, IoProgressReporter iop) {
		iop.reportProgress(getLabel() + ": importing '" + source.getSourceName() + "'");
		try {
			transformToEntityHandler(source, handler, iop);
		} catch (IOException | RuntimeException e) {
			log.warn("Import of '" + source.getSourceName() + "' failed", e);
			iop.reportException(e);
			return false;
		}
		iop.reportProgress(getLabel() + ": imported '" + source.getSourceName() + "'");
		return true;
	}

}
