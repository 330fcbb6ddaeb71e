package org.zallalix.base.minio;

/**
 * A minimal character source.
 */
public interface MiniReader {

	/** @return the number of chars read, -1 at the end */
	int read(char[] buffer, int offset, int length);

}
