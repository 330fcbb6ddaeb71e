package com.valtevex.kgif.io;

/**
 * Receives progress messages while a stream is imported or exported.
 */
public interface IStreamProcessProgressReporter {

	void reportProgress(String progressMessage);

}
