/*
 * Writes the JVM's memory figures and processor count as an HTML table of name and value rows,
 * then flushes the writer.
 */
package com.valtevex.common.server.memspace;

import java.io.IOException;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;

/**
 * The memory figures of the running JVM as an HTML table.
 */
public class MemspaceViaRuntime {

	/**
	 * Values are divided by this as integers, so 1.5 MB (1,572,864 bytes) shows as 1.
	 */
	private static final long MB = 1024 * 1024;

	public static void writeMemoryAnalysis(Writer w) throws IOException {
		Runtime rt = Runtime.getRuntime();
		MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
		MemoryUsage nonHeap = ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage();
		w.write("<h2>Runtime memory</h2>\n<table>\n");
		row(w, "max (MB)", rt.maxMemory() / MB);
		row(w, "total (MB)", rt.totalMemory() / MB);
		row(w, "free (MB)", rt.freeMemory() / MB);
		// Used memory is the part of the currently allocated heap that is taken, total minus free.
		row(w, "used (MB)", (rt.totalMemory() - rt.freeMemory()) / MB);
		row(w, "heap committed (MB)", heap.getCommitted() / MB);
		row(w, "non-heap used (MB)", nonHeap.getUsed() / MB);
		// A count, so it is not divided.
		row(w, "processors", rt.availableProcessors());
		w.write("</table>\n");
		w.flush();
	}

	private static void row(Writer w, String name, long value) throws IOException {
		w.write("<tr><td>" + name + "</td><td style='text-align:right'>" + value + "</td></tr>\n");
	}

}
