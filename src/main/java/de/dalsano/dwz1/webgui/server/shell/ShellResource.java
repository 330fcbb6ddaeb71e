/*
 * Serves the experimental shell page by wrapping the request's input and script in a
 * ShellVelocitySupport, together with the user's personalisation, the request id and the router.
 * It sets the action, state and page title and renders through RenderTool. The script runs only
 * when the template reads its result or output.
 */
package de.dalsano.dwz1.webgui.server.shell;

import de.dalsano.dwz1.webgui.RenderTool;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.p13n.shared.Personalisation;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.IRestlessContext;

public class ShellResource {
	
	private static final Logger log = LoggerFactory.getLogger(ShellResource.class);
	
	public ShellResource() {
	}
	
	// TODO show title + text + extra links
	public void index(IRestlessContext ctx, HttpServletResponse resp,
	        String input, String script) throws IOException {
		Personalisation p13n = ModuleManager.get().getPersonalisation();
		ShellVelocitySupport velocitySupport = new ShellVelocitySupport(this, p13n,
		        ConfParamsDwzModel.MESSAGE_PACKAGES, ctx.getRequestIdentifier(), Router.get(), false,
		        input, script);
		velocitySupport.setAction("shell");
		velocitySupport.setState("index");
		velocitySupport.setTitle("Experimental Shell");
		RenderTool.renderPage(ctx, velocitySupport);
	}
}
