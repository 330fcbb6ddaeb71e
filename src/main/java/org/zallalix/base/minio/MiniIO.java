/*
 * Adapts a java.io Reader or Writer to MiniReader or MiniWriter by passing each call straight
 * through. Any IOException is rethrown as an UncheckedIOException with the original as its cause.
 */
package org.zallalix.base.minio;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;

/**
 * Adapters from java.io; IOExceptions become {@link UncheckedIOException}s.
 */
public class MiniIO {

	public static MiniReader wrap(final Reader reader) {
		return new MiniReader() {

			@Override
			public int read(char[] buffer, int offset, int length) {
				try {
					// The stream's result is passed through unchanged, so -1 still marks the end,
					// as MiniReader requires.
					return reader.read(buffer, offset, length);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		};
	}

	public static MiniWriter wrap(final Writer writer) {
		return new MiniWriter() {

			@Override
			public void write(String s) {
				try {
					// Nothing is buffered here; each write goes straight to the wrapped writer.
					writer.write(s);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}

			@Override
			public void flush() {
				try {
					writer.flush();
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}

			@Override
			public void close() {
				try {
					writer.close();
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		};
	}

}
