/*
 * Serves an HTML memory report at GET /memspace/. It first runs a thread initialiser if one is
 * configured, then parses the 'fraction' parameter (default 0.25). After that it writes a JVM-wide
 * runtime memory analysis followed by Memspace statistics for the servlet context. A fraction that
 * is not a number ends the request with 400 before any HTML is started.
 */
package com.valtevex.common.server.memspace;

import com.valtevex.common.server.hooks.IThreadInitialiser;

import de.dalsano.memspace.Memspace;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zallalix.env.Env;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.Restless;
import org.zallalix.restless.RestlessParameter;
import org.zallalix.restless.utils.HtmlUtils;
import org.zallalix.restless.utils.SharedHtmlUtils;

public class MemspaceResource {

    private static final Logger log = LoggerFactory.getLogger(MemspaceResource.class);

    /**
     * The prefix is not used, so the route stays /memspace/ whatever prefix is passed; fraction
     * falls back to "0.25" when the request omits it.
     */
    public static void restless(Restless restless, String prefix) {
        restless.addMethod("/memspace/", "GET", MemspaceResource.class, "index", true, new RestlessParameter(
                "fraction", "0.25"));
    }

    @SuppressWarnings("unused")
    public void index(String fraction, HttpServletRequest req, HttpServletResponse res, Restless r) throws IOException {
        IThreadInitialiser ti = Env.get().conf().tryToResolve(IThreadInitialiser.class);
        // the look-up yields null if no IThreadInitialiser is configured
        if (ti != null)
            ti.run();

        Double frac;
        try {
            // For example "0.5" parses to 0.5, while "abc" or an empty string throws and is
            // answered with 400 below.
            frac = Double.parseDouble(fraction);
        } catch (NumberFormatException e) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "fraction is not a number");
            return;
        }
        Writer w = HtmlUtils.startHtmlPage(res, "Memspace with ?fraction=" + fraction, new SharedHtmlUtils.HeadChild[0]);

        MemspaceViaRuntime.writeMemoryAnalysis(w);
        w.write("<h2>Memspace with ?fraction=" + fraction + "</h2>");
        // Written after the runtime analysis, so the page shows JVM-wide figures first and the
        // per-context Memspace statistics second.
        Memspace.writeStats(r.getServletContext(), frac, new String[] { "org.zallalix.store.StatsPersistence" }, w);

        HtmlUtils.endHtmlPage(w);

    }

}
