/*
 * Adapts a multipart-form progress reporter to the stream-processing reporter interface by
 * forwarding each message unchanged; a null input gives null, not a no-op reporter.
 */
package de.dalsano.dwzmodel.io.util;

import com.valtevex.kgif.io.IStreamProcessProgressReporter;

import org.zallalix.restless.IMultipartFormDataHandler;

public class DwzProgressUtils {

	public static IStreamProcessProgressReporter createNewStreamProgressReporter(
			final IMultipartFormDataHandler.IProgressReporter progress) {
		return progress == null ? null : new IStreamProcessProgressReporter() {
			@Override
			public void reportProgress(String progressMessage) {
				progress.reportProgress(progressMessage);
			}
		};
	}

}
