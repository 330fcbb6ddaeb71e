package org.zallalix.restless;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Returned by a handler method to receive a multipart/form-data request part by part, in the order
 * the parts arrive. The progress reporter is the one of the request parameter
 * <code>_progressToken_</code> (see {@link ProgressManager}).
 */
public interface IMultipartFormDataHandler {

	interface IProgressReporter {
		void reportProgress(String progressMessage);
	}

	/**
	 * A file part; the stream is valid only during this call.
	 */
	void onContentPartStream(String fieldName, String contentName, Map<String, String> headers,
			String contentType, InputStream in, IProgressReporter progress) throws IOException;

	/**
	 * A form field, decoded as UTF-8.
	 */
	void onContentPartString(String fieldName, String contentName, Map<String, String> headerMap,
			String contentType, String value, IProgressReporter progress) throws IOException;

	/**
	 * After the last part; writes the response.
	 */
	void onEndOfRequest(IRestlessContext ctx, IProgressReporter progress) throws IOException;
}
