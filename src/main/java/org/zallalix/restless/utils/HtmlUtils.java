package org.zallalix.restless.utils;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletResponse;

/**
 * Writes simple HTML pages straight to the response, unbuffered, so long-running pages show
 * progress.
 */
public class HtmlUtils {

	/**
	 * Sets status 200, content type text/html in UTF-8 and writes everything up to the opening
	 * body tag.
	 * 
	 * @return the response writer
	 */
	public static Writer startHtmlPage(HttpServletResponse res, String title, SharedHtmlUtils.HeadChild... head)
			throws IOException {
		return startHtmlPage(res, 200, title, head);
	}

	/**
	 * @throws IllegalStateException if the response's output stream was already taken
	 */
	public static Writer startHtmlPage(HttpServletResponse res, int status, String title) throws IOException {
		return startHtmlPage(res, status, title, new SharedHtmlUtils.HeadChild[0]);
	}

	private static Writer startHtmlPage(HttpServletResponse res, int status, String title,
			SharedHtmlUtils.HeadChild[] head) throws IOException {
		res.setStatus(status);
		res.setContentType("text/html");
		res.setCharacterEncoding("utf-8");
		Writer w = res.getWriter();
		w.write("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"/><title>" + SharedHtmlUtils.htmlEncode(title)
				+ "</title>\n");
		for(SharedHtmlUtils.HeadChild child : head)
			w.write(child.toHtml() + "\n");
		w.write("</head><body>\n");
		w.flush();
		return w;
	}

	public static void endHtmlPage(Writer w) throws IOException {
		w.write("\n</body></html>\n");
		w.flush();
	}

	/**
	 * @param url where to go; "" reloads the current page
	 * @return a script that redirects after delayMs milliseconds
	 */
	public static String scriptRedirect(String url, int delayMs) {
		String go = url.isEmpty() ? "window.location.reload();"
				: "window.location.href='" + url.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c") + "';";
		return "<script type=\"text/javascript\">setTimeout(function(){" + go + "}," + delayMs + ");</script>";
	}

	/**
	 * For a response whose page is already partly written: appends the message and a redirect.
	 */
	public static void writeInTheMiddleOfAResponse(Writer w, String htmlMsg, String redirectUrl, int delayMs)
			throws IOException {
		w.write("\n<div style=\"clear:both\">" + htmlMsg + "</div>\n" + scriptRedirect(redirectUrl, delayMs) + "\n");
		w.flush();
	}
}
