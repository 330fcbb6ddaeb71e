package com.valtevex.common.server.util;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Stack traces as text or HTML, and deliberate errors for testing the error handling.
 */
public class ExceptionUtils {

	private static final Logger log = LoggerFactory.getLogger(ExceptionUtils.class);

	/**
	 * @return the throwable with its stack trace and causes, one line per frame, each line
	 *         starting with indent
	 */
	public static StringBuilder toStringWithStacktrace(Throwable t, String indent) {
		StringBuilder b = new StringBuilder();
		String prefix = "";
		Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
		for (Throwable c = t; c != null && seen.add(c); c = c.getCause()) {
			b.append(indent).append(prefix).append(c.toString()).append("\n");
			for (StackTraceElement e : c.getStackTrace()) {
				b.append(indent).append("\tat ").append(e).append("\n");
			}
			prefix = "Caused by: ";
		}
		return b;
	}

	/**
	 * @return the stack trace HTML-escaped, with a line break tag after each line
	 */
	public static String toHtmlStringWithStacktrace(Throwable t) {
		String text = toStringWithStacktrace(t, "").toString();
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;")
				.replace("\n", "<br/>\n");
	}

	public static void generateNullPointerException() {
		log.warn("Generating a NullPointerException on purpose");
		Object nothing = null;
		nothing.toString();
	}

	/**
	 * Allocates memory in blocks of 16 MB until the JVM throws an {@link OutOfMemoryError},
	 * writing the amount reached to w.
	 */
	public static void generateOutOfMemoryError(Writer w) throws IOException {
		log.warn("Generating an OutOfMemoryError on purpose");
		w.write("Allocating memory (MB): ");
		w.flush();
		List<byte[]> blocks = new ArrayList<byte[]>();
		while (true) {
			blocks.add(new byte[16 * 1024 * 1024]);
			w.write(blocks.size() * 16 + " ");
			w.flush();
		}
	}

}
