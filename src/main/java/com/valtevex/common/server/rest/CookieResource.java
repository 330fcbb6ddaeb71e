/*
 * Serves GET /cookies, an HTML page listing the cookies that arrived with the current request, as
 * written out by CookieUtils.
 */
package com.valtevex.common.server.rest;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zallalix.restless.Restless;
import org.zallalix.restless.RestlessParameter;
import org.zallalix.restless.utils.CookieUtils;
import org.zallalix.restless.utils.HtmlUtils;
import org.zallalix.restless.utils.ServletUtils;
import org.zallalix.restless.utils.SharedHtmlUtils;

public class CookieResource {

    public static void restless(Restless restless, String prefix) {
        // Registered without the prefix, so the route is /cookies whatever prefix is passed; no
        // request parameters are declared.
        restless.addMethod("/cookies", "GET", CookieResource.class, "index", true,
                new RestlessParameter[] { });
    }

    public static void index(HttpServletRequest req, HttpServletResponse res) throws IOException {
        // Headers are set before the page writer is obtained, so the text/html content type is in
        // place before any body is written.
        ServletUtils.headers(res, "text/html");
        Writer w = HtmlUtils.startHtmlPage(res, "Cookie Information", new SharedHtmlUtils.HeadChild[0]);
        w.write("<b>These cookies have just been sent by your browser:</b><br />");
        CookieUtils.dumpCookies(req, w);
        HtmlUtils.endHtmlPage(w);
    }
}
