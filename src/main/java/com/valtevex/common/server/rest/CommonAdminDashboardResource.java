/*
 * Builds the root page of the common admin area and wires up its sub-pages. restless registers
 * index at '/' and then lets DebugMode, MemspaceResource and CookieResource register their own
 * routes, timing the whole setup. index wraps showGui in a page frame. showGui writes a shared
 * style block and ordered lists of links to admin paths. The static helpers take an already open
 * Writer, so callers own starting and ending the page.
 */
package com.valtevex.common.server.rest;

import com.valtevex.common.server.memspace.MemspaceResource;
import com.valtevex.common.server.util.DebugMode;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletResponse;

import org.zallalix.common.NanoClock;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.Restless;
import org.zallalix.restless.RestlessParameter;
import org.zallalix.restless.utils.HtmlUtils;
import org.zallalix.restless.utils.SharedHtmlUtils;
import org.zallalix.store.ZallalixRuntime;

public class CommonAdminDashboardResource {

    private static final Logger log = LoggerFactory.getLogger(CommonAdminDashboardResource.class);

    public static void restless(Restless restless, String prefix) {
        // Started here and stopped after the last sub-page registers, so the logged stats cover
        // all registration calls together.
        NanoClock c = new NanoClock().start();
        // root admin page
        restless.addMethod("/", "GET", CommonAdminDashboardResource.class, "index", true, new RestlessParameter[] {});

        // add sub-pages
        DebugMode.restless(restless, prefix);
        // MemspaceResource and CookieResource ignore the prefix, so their routes stay at
        // /memspace/ and /cookies.
        MemspaceResource.restless(restless, prefix);
        CookieResource.restless(restless, prefix);

        c.stop("CommonAdminDashboardResource.restless");
        log.debug("Init " + c.getStats());
    }

    /**
     * Writes only body content; the caller must have started the HTML page and must end it
     * afterwards, as index does.
     */
    public static void showGui(Writer w) throws IOException {
        addCommonStyle(w);

        w.write("<h2>Common Admin on instance " + ZallalixRuntime.getInstanceId() + "</h2>");
        w.write("Locale override via '?locale=en or' 'locale=de' or 'locale=debug' <br />");
        w
                .write("Test locally with another domain name, e.g. http://localhost:8766/?X-HTTP-Host-Override=demo.site.example<br />");
        // Link targets are fixed absolute paths, independent of the prefix used at registration.
        w.write(SharedHtmlUtils.toOrderedList(SharedHtmlUtils.link("/admin/restless/"), SharedHtmlUtils.link(
                "/admin/cookies", "Display all cookies which your browsers sents to the server"), SharedHtmlUtils.link(
                "/admin/debugmode", "Configure debug mode of instance"), SharedHtmlUtils.link("/admin/settings",
                "Server settings"), SharedHtmlUtils.link("/admin/faketime", "Faketime"), SharedHtmlUtils.link("/echo",
                "Echo current time to verify basic functionality"), SharedHtmlUtils.link("/admin/memspace",
                "Memory analysis of persistence"), SharedHtmlUtils.link("/admin/datalog", "Data logger"),
                SharedHtmlUtils.link("/admin/errortest", "Error tester (generate errors)")));
        w.write("<h3>Xydra</h3>");
        w.write(SharedHtmlUtils.toOrderedList(SharedHtmlUtils.link("/admin/zallalix/model?model=mainModel",
                "Browse mainModel"), SharedHtmlUtils.link("/admin/bugtrace", "Zallalix Java bugtrace")));
        w.write("<h3>Only on AppEngine</h3>");
        // Each argument becomes one list item; the last item is plain text with a link appended.
        w.write(SharedHtmlUtils.toOrderedList(

        SharedHtmlUtils.link("/admin/gaeconf", "GAE config"),

        SharedHtmlUtils.link("/admin/gaeinfo", "Shows generic info about GAE runtime environment"),

        SharedHtmlUtils.link("/admin/send/mail", "Send test emails via AppEngine"),

        SharedHtmlUtils.link("http://appspot.com"),

        SharedHtmlUtils.link("/admin/gaemyadmin", "GAE MY ADMIN (experimental)"),

        "Only when running AppEngine on localhost via 'mvn gae:run -P gae': "
                + SharedHtmlUtils.link("http://localhost:8080/_ah/admin")));

    }

    /**
     * Called first by showGui, so the rule applies to every form written later on the same page.
     */
    public static void addCommonStyle(Writer w) throws IOException {
        w.write("<style>\n"
        // forms, e.g made by button(), should not introduce line breaks
                + "form { display:inline; } \n" + "</style>");
    }

    /**
     * Dashboard for all common admin functions
     * 
     * @throws IOException
     * 
     */
    public void index(HttpServletResponse res) throws IOException {
        // Title and heading both include the instance id, so the admin pages of different
        // instances can be told apart.
        Writer w = HtmlUtils.startHtmlPage(res, "Common Admin on instance " + ZallalixRuntime.getInstanceId(),
                new SharedHtmlUtils.HeadChild[0]);

        showGui(w);

        HtmlUtils.endHtmlPage(w);
    }

}
