package org.zallalix.base.minio;

/**
 * A minimal character sink.
 */
public interface MiniWriter {

	void write(String s);

	void flush();

	void close();

}
