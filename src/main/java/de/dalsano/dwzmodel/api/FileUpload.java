package de.dalsano.dwzmodel.api;

import java.io.InputStream;
import java.util.Map;

/**
 * One uploaded file of a multipart request. The stream can be read once, while the request is
 * handled.
 */
public class FileUpload {

	private final String contentName;
	private final String contentType;
	private final InputStream in;

	/**
	 * @param contentName the file name given by the client; its extension selects the format
	 * @param headers of the part; the importers need none of them
	 */
	public FileUpload(String contentName, Map<String, String> headers, String contentType, InputStream in) {
		this.contentName = contentName;
		this.contentType = contentType;
		this.in = in;
	}

	public String getContentName() {
		return this.contentName;
	}

	public String getContentType() {
		return this.contentType;
	}

	public InputStream getInputStream() {
		return this.in;
	}

}
