/*
 * Wraps an input stream, counts every byte read or skipped, and reports progress each time the
 * count passes another tenth of the size given to setExpectedSize; until that size is positive it
 * only counts.
 */
package de.dalsano.dwzmodel.io.util;

import de.dalsano.mybase.model.IoProgressReporter;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read and reports each further tenth of the expected size as progress.
 */
public class ReportingImportStream extends FilterInputStream {

	private final IoProgressReporter iop;
	private long expectedSize = -1;
	private long count = 0;
	/**
	 * Only rises, so each tenth is reported at most once; a read that jumps from 10% to 40%
	 * reports once, at 40%.
	 */
	private int reportedTenths = 0;

	public ReportingImportStream(IoProgressReporter iop, InputStream in) {
		super(in);
		this.iop = iop;
	}

	public void setExpectedSize(long expectedSize) {
		this.expectedSize = expectedSize;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b >= 0) {
			count(1);
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		if (n > 0) {
			count(n);
		}
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = super.skip(n);
		count(skipped);
		return skipped;
	}

	private void count(long n) {
		this.count += n;
		if (this.expectedSize <= 0) {
			return;
		}
		// Example: 350 of 1000 bytes gives 3 (30%); 2500 of 1000 gives 25, capped to 10.
		int tenths = (int) Math.min(10, this.count * 10 / this.expectedSize);
		if (tenths > this.reportedTenths) {
			this.reportedTenths = tenths;
			this.iop.reportProgress("Read " + (tenths * 10) + "% (" + this.count + " of " + this.expectedSize + " bytes)");
		}
	}

}
