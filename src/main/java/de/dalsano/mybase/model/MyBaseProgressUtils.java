package de.dalsano.mybase.model;

import de.dalsano.texthtml.text.EncTool;

import java.io.IOException;
import java.io.Writer;

import org.zallalix.log.api.Logger;
import org.zallalix.restless.IMultipartFormDataHandler;

/**
 * Progress reporting for long-running work on a knowledge base.
 */
public class MyBaseProgressUtils {

	/**
	 * Writes each progress message as a line of an HTML page that is still being sent, and logs
	 * it.
	 */
	public static class WriterProgressReporter implements IMultipartFormDataHandler.IProgressReporter {

		private final Writer w;

		private final Logger log;

		public WriterProgressReporter(Writer w, Logger log) {
			this.w = w;
			this.log = log;
		}

		/**
		 * Flushes after each line, so the browser shows it at once. A closed connection is only
		 * logged: the work goes on.
		 */
		@Override
		public synchronized void reportProgress(String progressMessage) {
			this.log.info(progressMessage);
			try {
				this.w.write("<div class='progress'>" + EncTool.htmlText(progressMessage) + "</div>\n");
				this.w.flush();
			} catch (IOException e) {
				this.log.warn("Could not write progress '" + progressMessage + "'", e);
			}
		}

	}

}
