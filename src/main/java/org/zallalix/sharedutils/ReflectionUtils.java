package org.zallalix.sharedutils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ReflectionUtils {

	/** @return the stack trace of t (with causes), cut after n lines */
	public static String firstNLines(Throwable t, int n) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		String s = sw.toString();
		int pos = -1;
		for(int i = 0; i < n; i++) {
			pos = s.indexOf('\n', pos + 1);
			if(pos < 0)
				return s;
		}
		return s.substring(0, pos + 1);
	}
}
