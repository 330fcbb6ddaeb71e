/*
 * Receives JavaScript error reports from browsers over GET or POST, stores each as an event in the
 * configured sonic DB and mails it to admins as HTML. Both handlers fill one sorted map in the
 * same order: error fields with a hash, then request headers, cookies and parameters, then
 * optional user details. The store step runs before the mail step, so when storing throws, no mail
 * goes out. createDataMap builds a similar server-and-request map for callers outside this class.
 */
package com.valtevex.common.server.services.crashreport;

import com.valtevex.common.shared.mail.Mail;
import com.valtevex.common.shared.services.ICrashReportUserDb;
import com.valtevex.common.shared.util.CollectionUtils;
import com.sonicmetrics.core.shared.ISonicDB;
import com.sonicmetrics.core.shared.ISonicEvent;
import com.sonicmetrics.core.shared.impl.memory.SonicEvent;

import de.dalsano.p13n.shared.time.TimeProvider;
import de.dalsano.texthtml.text.HumanReadableText;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zallalix.conf.IConfig;
import org.zallalix.env.Env;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.IRestlessContext;
import org.zallalix.restless.Restless;
import org.zallalix.restless.RestlessParameter;
import org.zallalix.restless.utils.HostUtils;
import org.zallalix.restless.utils.ServletUtils;
import org.zallalix.restless.utils.SharedHtmlUtils;
import org.zallalix.store.ZallalixRuntime;

/**
 * Communicate errors from client-side JS to the server. Log it robustly.
 *
 */
public class ClientErrorResource {

	private static final Logger log = LoggerFactory.getLogger(ClientErrorResource.class);

	/**
	 * Category and action labels given to every stored client-error event.
	 */
	private static final String ErrorClient_category = "error";
	private static final String ErrorClient_action = "client";

	/**
	 * Both routes share the timestamp path: GET reaches get with a short message, POST reaches
	 * handleClientError with a full message plus console logs.
	 */
	public static void restless(Restless restless, String servicePrefix) {
		restless.addGet("/clientError/{timestamp}/", ClientErrorResource.class, "get", new RestlessParameter("timestamp"),
		        new RestlessParameter("shortMsg"), new RestlessParameter("line", null),
				new RestlessParameter("jsUrl", null), new RestlessParameter("docUrl", null));
		restless.addMethod("/clientError/{timestamp}/", "POST", ClientErrorResource.class, "handleClientError", false,
		        new RestlessParameter("timestamp"), new RestlessParameter("msg"), new RestlessParameter("line", null),
				new RestlessParameter("jsUrl", null), new RestlessParameter("docUrl", null),
		        new RestlessParameter("consoleLogs", null));
	}

	/**
	 * This is the most robust method, using very little tricks.
	 *
	 * @param shortMsg is the error message
	 */
	public static void get(IRestlessContext context, String timestamp, String shortMsg, String line, String jsurl,
	        String docurl) {
		log.info("Receiving robust client-side JS error " + timestamp + " " + shortMsg);
		// A TreeMap keeps keys sorted, so the stored parameters and the mailed definition list
		// appear in key order.
		Map<String, String> map = new TreeMap<String, String>();
		// Must run before mailMapToAdmins, which reads the "i-error.hash" entry this puts in the
		// map for the mail subject; the returned hash is not used here.
		addToMapAndGetHash(map, timestamp, shortMsg, line, jsurl, docurl);
		addRequestInfoToMap(map, context.getRequest());
		// Only the GET path records the request identifier.
		map.put("restless.requestId", context.getRequestIdentifier());
		addServerInfoToMap(map);
		putMapInDatalogger(map);
		// add "_" field --> never show to user
		mailMapToAdmins(map, "JS error robust #");
	}

	public static void handleClientError(IRestlessContext context, String timestamp, String msg,
	        String line, String jsurl, String docurl, String consoleLogs) throws IOException {
		log.info("Receiving client-side JS error report " + timestamp + " " + msg);
		Map<String, String> map = new TreeMap<String, String>();
		String hash = addToMapAndGetHash(map, timestamp, msg, line, jsurl, docurl);
		addRequestInfoToMap(map, context.getRequest());
		addServerInfoToMap(map);
		map.put("console.logs", consoleLogs);
		putMapInDatalogger(map);
		mailMapToAdmins(map, "JS error #");

		HttpServletResponse res = context.getResponse();
		ServletUtils.headers(res, HttpServletResponse.SC_OK, -1L, "text/plain");
		PrintWriter w = res.getWriter();
		// Echoes the same hash used in the admin mail subject, so a client report can be matched
		// with its mail.
		w.print("Logged error " + hash);
		w.close();
	}

	private static void mailMapToAdmins(final Map<String, String> map, String subjectPrefix) {

		// Read back from the map filled by addToMapAndGetHash; if absent, string concatenation
		// makes the subject end in "null".
		String hash = map.get("i-error.hash");

		ISendErrorMailService mailService = Env.get().conf().resolve(ISendErrorMailService.class);

		// Without a configured mail service the report is only logged and stored, not mailed.
		if (mailService != null) {

			Mail mail = mailService.createMailToAdmins("ClientError", subjectPrefix + hash);

			StringBuffer buf = new StringBuffer();
			Map<String, String> htmlMap = new TreeMap<String, String>();
			for (java.util.Map.Entry<String, String> entry : map.entrySet()) {
				String s = entry.getValue();
				if (s != null) {
					// Escaping comes before the newline replacement so the inserted br tags stay
					// as markup; e.g. "a<b\nc" becomes "a&lt;b<br/>\nc".
					s = htmlEncode(s).replaceAll("\n", "<br/>\n");
				}
				htmlMap.put(htmlEncode(entry.getKey()), s);
			}

			buf.append(SharedHtmlUtils.toDefinitionList(htmlMap));

			mail.messageTextHtml = buf.toString();
			mailService.sendMail(mail, true, false);
		}
	}

	private static String htmlEncode(String s) {
		if (s == null) {
			return null;
		}
		// "&" is replaced first so the entities added later are not escaped again: "<" becomes
		// "&lt;", not "&amp;lt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
		        .replace("'", "&#39;");
	}

	private static void putMapInDatalogger(Map<String, String> map) {
		IConfig conf = Env.get().conf();
		// tryToResolve may yield null; a missing DB is skipped when "runLocal" is true and
		// otherwise fails the whole report with a RuntimeException.
		ISonicDB sonicDB = conf.tryToResolve(ISonicDB.class);
		if (sonicDB == null) {
			if (conf.getBoolean("runLocal")) {
				return;
			}
			throw new RuntimeException("Config problem - have no sonic DB");
		}
		// The whole report map travels as event parameters, timestamped by TimeProvider rather
		// than by the client timestamp.
		ISonicEvent se = SonicEvent.create(TimeProvider.getCurrentTimeInMillis()).category(ErrorClient_category)
		        .action(ErrorClient_action)
		        .subject("gwt").source("ClientErrorResource").withParams(map).build();
		sonicDB.receiveEvent(se);
	}

	private static void addServerInfoToMap(Map<String, String> map) {
		// TODO get ServerIdentity from ???
	}

	/**
	 * Builds an int hash from the first 200 message chars plus the hash codes of each non-null
	 * line, jsurl and docurl; sums may overflow and wrap. E.g. message "a" (97) and line "1" (49)
	 * with no URLs give "146". originalMsg must not be null, or substring throws
	 * NullPointerException.
	 */
	private static String addToMapAndGetHash(Map<String, String> map, String timestamp, String originalMsg, String line,
			String jsurl, String docurl) {
		map.put("error.timestamp", timestamp);
		map.put("error.msg", originalMsg);
		map.put("error.line", line);
		map.put("error.jsurl", jsurl);
		map.put("error.docurl", docurl);
		map.put("_error.docurl", docurl);
		String msgStart = originalMsg.substring(0, Math.min(200, originalMsg.length()));
		int hash = msgStart.hashCode();
		if (line != null) {
			hash += line.hashCode();
		}
		if (jsurl != null) {
			hash += jsurl.hashCode();
		}
		if (docurl != null) {
			hash += docurl.hashCode();
		}
		map.put("i-error.hash", hash + "");
		map.put("i-type", "jsgwterror");
		return hash + "";
	}

	/**
	 * Adds request data under prefixed keys; per the servlet API the remote user is null when the
	 * request is not authenticated.
	 */
	private static void addRequestInfoToMap(Map<String, String> map, HttpServletRequest req) {
		map.put("request.remoteHost", req.getRemoteHost());
		map.put("request.authenticatedUser", req.getRemoteUser());

		Map<String, List<String>> headerMap = ServletUtils.getHeadersAsMap(req);
		// don't show cookies, they are logged below under "cookie."
		map.remove("Cookie");
		map.putAll(CollectionUtils.prefixKeys_listMap("header.", headerMap));
		map.put("_header.User-Agent", CollectionUtils.toString(headerMap.get("User-Agent")));
		// These single headers are looked up directly and stored as plain strings; a missing
		// header stores null.
		map.put("header.X-Zoo", req.getHeader("X-Zoo"));
		map.put("header.X-AppEngine-Country", req.getHeader("X-AppEngine-Country"));

		Map<String, String> cookieMap = ServletUtils.getCookiesAsMap(req);
		map.putAll(CollectionUtils.prefixKeys("cookie.", cookieMap));

		map.put("request-uri", ServletUtils.getPageUri(req));
		map.putAll(CollectionUtils.prefixKeys("request-param.", ServletUtils.getRequestparametersAsMap(req)));

		{
			// An optional user DB may add user details derived from the cookies into the same
			// report map.
			ICrashReportUserDb crashReportUserDb = Env.get().conf().resolve(ICrashReportUserDb.class);
			if (crashReportUserDb != null) {
				crashReportUserDb.addInformationAboutUserFromCookie(cookieMap, map);
			}
		}
	}

	/**
	 * Collects time, host, instance and runtime config data for error mails from other handlers;
	 * req may be null, and then no request keys are added. Uses a HashMap, so key order is not
	 * sorted.
	 */
	public static Map<String, String> createDataMap(String requestIdentifier, HttpServletRequest req) {

		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("timestamp", TimeProvider.getCurrentTimeInMillis() + "");
		dataMap.put("timestamp.nice", HumanReadableText.fullDate(TimeProvider.getCurrentTimeInMillis()) + "");
		Date now = new Date();
		dataMap.put("time", now + "");
		addServerInfoToMap(dataMap);
		dataMap.put("localHostname", HostUtils.getLocalHostname());
		dataMap.put("requestId", requestIdentifier);
		dataMap.put("instanceId", ZallalixRuntime.getInstanceId());
		dataMap.put("zallalixRuntime.lastInit",
		        ZallalixRuntime.getLastTimeInitialisedAt() + " = "
		                + HumanReadableText.fullDateTimeIso(ZallalixRuntime.getLastTimeInitialisedAt()));
		Map<String, String> runtimeMap = ZallalixRuntime.getConfigMap();
		dataMap.putAll(CollectionUtils.prefixKeys("zallalixRuntimeConfig", runtimeMap));

		if (req != null) {
			addRequestInfoToMap(dataMap, req);
		}

		return dataMap;
	}

}
