/*
 * Serves GET /errortest, a page that lists links for triggering test errors. When the 'error'
 * parameter names one, it calls the matching ExceptionUtils helper while the page is being
 * written. The parameter defaults to 'none', which only lists the links.
 */
package com.valtevex.common.server.rest;

import com.valtevex.common.server.util.ExceptionUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zallalix.restless.Restless;
import org.zallalix.restless.RestlessParameter;
import org.zallalix.restless.utils.HtmlUtils;
import org.zallalix.restless.utils.ServletUtils;
import org.zallalix.restless.utils.SharedHtmlUtils;

public class ErrorTestResource {

    public static void restless(Restless restless, String prefix) {
        restless.addMethod("/errortest", "GET", ErrorTestResource.class, "index", true,
                new RestlessParameter[] { new RestlessParameter("error", "none") });
    }

    public static void index(String error, HttpServletRequest req, HttpServletResponse res) throws IOException {
        ServletUtils.headers(res, "text/html");
        Writer w = HtmlUtils.startHtmlPage(res, "Error Test", new SharedHtmlUtils.HeadChild[0]);
        w.write("Choose your error:<br />");

        // HashMap keeps no fixed order, so the two entries may appear in either order in the
        // definition list.
        Map<String, String> map = new HashMap<String, String>();

        map.put("NullPointerException", SharedHtmlUtils.link("/admin/errortest?error=npe"));
        // Each check sits between the map entries, so whatever the helper does happens after the
        // page header and before the list is written.
        if (error.equals("npe")) {
            ExceptionUtils.generateNullPointerException();
        }

        map.put("OutOfMemory", SharedHtmlUtils.link("/admin/errortest?error=oom"));
        if (error.equals("oom")) {
            ExceptionUtils.generateOutOfMemoryError(w);
        }

        w.write(SharedHtmlUtils.toDefinitionList(map));

        HtmlUtils.endHtmlPage(w);
    }

}
