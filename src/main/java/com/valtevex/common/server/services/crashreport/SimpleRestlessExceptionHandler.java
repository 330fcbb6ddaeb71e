package com.valtevex.common.server.services.crashreport;

import com.valtevex.common.server.TrackedRuntimeException;
import com.valtevex.common.server.util.ExceptionUtils;
import com.valtevex.common.shared.mail.Mail;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zallalix.conf.annotations.RequireConfInstance;
import org.zallalix.env.Env;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.IRestlessContext;
import org.zallalix.restless.Restless;
import org.zallalix.restless.RestlessExceptionHandler;
import org.zallalix.restless.utils.HtmlUtils;
import org.zallalix.restless.utils.SharedHtmlUtils;
import org.zallalix.sharedutils.ReflectionUtils;

/**
 * A {@link RestlessExceptionHandler} which sends error details to admins and
 * redirects users (if possible) with some message to the "public status" home
 * page. Marks these exceptions as handled (on AppEngine) or lets the servlet
 * container handle them (locally). Tries to shield the user as good as
 * possible.
 */
@RequireConfInstance(ISendErrorMailService.class)
public class SimpleRestlessExceptionHandler implements RestlessExceptionHandler {

	private static final Logger log = LoggerFactory.getLogger(SimpleRestlessExceptionHandler.class);

	/**
	 * A TrackedRuntimeException supplies its trace key as the action; any other throwable uses its
	 * class name.
	 */
	public static void logAndTrackExceptionInGoogleAnalytics(Throwable t, String requestIdentifier) {
		String error_action = t.getClass().getName();

		if (t instanceof TrackedRuntimeException) {
			error_action = ((TrackedRuntimeException) t).getTraceKey();
		}

		// TODO filter by machine read stacktrace
		log.error("Restless error on request " + requestIdentifier + " : " + t.getMessage() + " GA?category=error&action="
				+ error_action, t);
	}

	public static void mailErrorToAdmins(Throwable t, String requestIdentifier, HttpServletRequest req, StringBuilder serverLogs) {
		// The result is not null-checked; the class declares this instance as required config.
		ISendErrorMailService mailService = Env.get().conf().resolve(ISendErrorMailService.class);

		// unhandled error -> mail
		Mail mail = mailService.createMailToAdmins("ServerError", t.getClass().getName() + " " + t.getMessage());
		StringBuilder buf = new StringBuilder();
		buf.append("Error. Stacktrace:<br/>");
		buf.append(ExceptionUtils.toHtmlStringWithStacktrace(t));

		buf.append("<b>Data</b><br/>\n");

		Map<String, String> dataMap = ClientErrorResource.createDataMap(requestIdentifier, req);
		Map<String, String> htmlMap = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : dataMap.entrySet()) {
			// Keys and values are escaped before being put into the HTML mail; HashMap gives no
			// field order.
			htmlMap.put(htmlEncode(entry.getKey()), htmlEncode(entry.getValue()));
		}
		buf.append(SharedHtmlUtils.toDefinitionList(htmlMap));

		buf.append("=== server logs ===<br/>\n");
		// Added unescaped; RequestLogTool already escapes each entry.
		buf.append(serverLogs);

		mail.messageTextHtml = buf.toString();
		mailService.sendMail(mail, true, false);
	}

	private static String htmlEncode(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	/**
	 * delay before the error page redirects the user
	 */
	private final int redirectTimeMs;

	/**
	 * whether the exception is reported as handled instead of delegated to the
	 * servlet container
	 */
	private final boolean onAppEngine;

	public SimpleRestlessExceptionHandler(boolean onAppEngine, int redirectTimeMs, Restless restless) {
		this.onAppEngine = onAppEngine;
		this.redirectTimeMs = redirectTimeMs;
		// Starts log capture so getLog has content; each new handler registers another listener.
		RequestLogTool.start(restless);
	}

	@Override
	public boolean handleException(Throwable t, IRestlessContext context) {
		logAndTrackExceptionInGoogleAnalytics(t, context.getRequestIdentifier());
		// Logging and mailing come before any response writing, so admins are told even if the
		// page cannot be written.
		mailErrorToAdmins(t, context.getRequestIdentifier(), context.getRequest(), RequestLogTool.getLog());

		try {
			// A friendly page is written only if no content type is set and the response is not
			// committed.
			boolean errorDisplayed = false;
			// show error 500 page
			if (context.getResponse().getContentType() == null && !context.getResponse().isCommitted()) {
				// no content yet --> be friendly, hide our mistakes

				try {
					// IllegalStateException, for example when the output stream was already taken,
					// falls through to the inline message.
					Writer w = HtmlUtils.startHtmlPage(context.getResponse(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Ooops");
					w.write("<h2>An internal error occurred. The administrators have been informed.</h2>");
					w.write(HtmlUtils.scriptRedirect("", redirectTimeMs));
					w.write("<div>Try reloading this page or look at http://status.example</div>");
					HtmlUtils.endHtmlPage(w);
					errorDisplayed = true;
				} catch (IllegalStateException e) {
					// ignore, display no error message instead
				}
			}

			// Output already exists, so the message is written into the existing response.
			if (!errorDisplayed) {
				// any error got thrown in a context where we already have output
				// functioning --> must be developer to read it
				// TODO code duplicate --> refactor to un-confuse existing servlet filter!!
				String msg = "<h2 style='word-break:initial;'>An error occurred.<br/>The administrators have been informed.</h2>"
						+ "<br/><div style='color:#aaa'>Error details (already sent to admins): <br/>" + t.getClass().getCanonicalName() + " "
						+ htmlEncode(t.getMessage()) + " " + htmlEncode(ReflectionUtils.firstNLines(t, 10)) + "</div>";
				Writer w;
				try {
					w = context.getResponse().getWriter();
				} catch (IllegalStateException e) {
					// the output stream was taken, so the message goes there
					w = new OutputStreamWriter(context.getResponse().getOutputStream(), context.getResponse()
							.getCharacterEncoding());
				}
				HtmlUtils.writeInTheMiddleOfAResponse(w, msg, "", redirectTimeMs);
			}

		} catch (IOException e) {
			log.warn("Could not redirect user on error", e);
			// The caller sees a RuntimeException instead of a return value.
			throw new RuntimeException(e);
		}

		// true marks the exception as handled; false leaves it to the servlet container.
		if (onAppEngine) {
			// mark as handled
			return true;
		} else {
			// delegate to servlet container
			return false;
		}

	}
}
