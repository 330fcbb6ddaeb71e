/*
 * Streams an HTML loading page to a local browser while the module manager boots. Progress is
 * reported through a writer-backed reporter wrapped in an IoProgressReporter, which
 * ModuleManager.boot receives, so each step appears on the page as it happens. After boot, the
 * page redirects to the target URL only if no error was reported, and boot timing stats are
 * logged. The main method prints the loader stylesheet during development.
 */
package de.dalsano.dwz1.webgui.server.bootgui;

import de.dalsano.dwz1.server.BaseDenkWerkZeugServer;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.MyBaseProgressUtils;
import de.dalsano.resourceloader.ResourceLoaderTool;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.IMultipartFormDataHandler;
import org.zallalix.restless.utils.HostUtils;
import org.zallalix.restless.utils.HtmlUtils;

/**
 * Returns an HTML page for boot progress UI.
 */
public class BootGuiResource {

	private static final Logger log = LoggerFactory.getLogger(BootGuiResource.class);

	public static final String CSS_RESOURCE_NAME = new String("de/dalsano/dwz1/webgui/bootgui/loader.css");

	// DEV Helper
	public static void main(String[] args) throws IOException {
		String s = ResourceLoaderTool.loadFromClassLoaderToString(CSS_RESOURCE_NAME);
		System.out.println(s);
	}

	/**
	 *
	 * @param req
	 *            for checking origin
	 * @param res
	 * @param targetUrl
	 *            where to redirect after a successful boot
	 */
	public static void boot(HttpServletRequest req, HttpServletResponse res, String targetUrl) throws IOException {
		// The locality check runs before anything is written, so a remote caller gets an exception
		// instead of a partial page.
		if (!HostUtils.isLocalRequest(req)) {
			throw new RuntimeException("targetUrl must be localhost");
		}

		Writer w = HtmlUtils.startHtmlPage(res, HttpServletResponse.SC_OK, "Loading DenkWerkZeug ...");

		// Progress messages go straight into the page writer and also to this class's logger.
		IMultipartFormDataHandler.IProgressReporter wpr = new MyBaseProgressUtils.WriterProgressReporter(w, BootGuiResource.log);
		final IoProgressReporter iop = new IoProgressReporter(wpr);

		// The stylesheet is inlined into a style element, so the page needs no further request to
		// style itself.
		final String loaderCss = ResourceLoaderTool.loadFromClassLoaderToString(CSS_RESOURCE_NAME);
		w.write("<style>" + loaderCss + "</style>");
		w.write("<div style='clear: both;'></div>");
		w.write("<div class='turn' style='font-size: 130px; margin-bottom: 20px; float:left:'>&#10044;</div>");
		w.write("<div style='clear: both;'></div>");
		w.write("<h2>DenkWerkZeug</h2>");

		// Starts a named lap on the reporter's clock; the stats logged at the end include it.
		iop.getClock().stopAndStart("bootpage-start");
		iop.reportProgress("Starting app " + BaseDenkWerkZeugServer.getAppVersionAndConfigString() + " ...");

		ModuleManager.get().boot(iop);

		// Reports final success only when no error came during boot, so isSuccess below reflects
		// the whole run.
		iop.reportProgressSuccessIfNoErrorSoFar();

		boolean success = iop.isSuccess();
		if (success) {
			// Redirect with zero delay, emitted only on success; on failure the page closes
			// without one, leaving the progress and error lines visible.
			w.write(HtmlUtils.scriptRedirect(targetUrl, 0));
			w.flush();
		}
		HtmlUtils.endHtmlPage(w);
		log.info("Stats: " + iop.getClock().getStats());
	}
}
