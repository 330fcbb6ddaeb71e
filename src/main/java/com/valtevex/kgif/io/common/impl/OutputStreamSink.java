/*
 * Wraps a given output stream under a name for exporters, which write to the stream directly;
 * close flushes and closes it at most once.
 */
package com.valtevex.kgif.io.common.impl;

import com.valtevex.kgif.io.common.IStreamSink;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A sink over an output stream.
 */
public class OutputStreamSink implements IStreamSink {

	private final String name;
	private final OutputStream out;
	private boolean closed = false;

	public OutputStreamSink(String name, OutputStream out) {
		this.name = name;
		this.out = out;
	}

	@Override
	public String getSinkName() {
		return this.name;
	}

	@Override
	public OutputStream getOutputStream() {
		return this.out;
	}

	@Override
	public synchronized void close() throws IOException {
		// The flag turns repeated close calls into no-ops, and synchronized keeps two concurrent
		// calls from both passing it.
		if (this.closed) {
			return;
		}
		this.closed = true;
		this.out.flush();
		this.out.close();
	}

}
