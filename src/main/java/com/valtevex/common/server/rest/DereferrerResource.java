/*
 * Registers a prefixed GET /safejump route whose handler checks 'target' in two steps. A null
 * value is rejected first; after that, java.net.URL parsing decides between a redirect and a 400
 * error. Both failure paths log a warning before answering.
 */
package com.valtevex.common.server.rest;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletResponse;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.Restless;
import org.zallalix.restless.RestlessParameter;

/**
 * Redirects to the external URL given as 'target' parameter, answering with
 * an error if it is missing or not a valid URL.
 */
public class DereferrerResource {

    private static final Logger log = LoggerFactory.getLogger(DereferrerResource.class);

    public static void restless(Restless restless, String prefix) {
        // The path includes the prefix; target has no default, which is why the handler checks it
        // for null.
        restless.addMethod(prefix + "/safejump", "GET", DereferrerResource.class, "safejump", false,
                new RestlessParameter[] { new RestlessParameter("target") });
    }

    public void safejump(String target, HttpServletResponse res) throws IOException {
        if (target == null) {
            log.warn("No target given");
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "No target given.");
            return;
        }
        URL url;
        try {
            url = new URL(target);
            res.sendRedirect(url.toExternalForm());
        } catch (MalformedURLException e) {
            log.warn("Invalid target '" + target + "'");
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Target was an invalid url.");
        }
    }
}
