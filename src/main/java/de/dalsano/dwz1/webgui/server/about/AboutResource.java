/*
 * Serves the about page. It builds an AboutVelocitySupport from the current personalisation, the
 * model's message packages, the request id and the router, sets its state and title, and hands it
 * to RenderTool, which renders the page into the response.
 */
package de.dalsano.dwz1.webgui.server.about;

import de.dalsano.dwz1.webgui.RenderTool;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.IRestlessContext;

public class AboutResource {

	private static final Logger log = LoggerFactory.getLogger(AboutResource.class);

	public AboutResource() {
	}

	public void about(IRestlessContext ctx, HttpServletResponse res) throws IOException {
		AboutVelocitySupport velocitySupport = new AboutVelocitySupport(this, ModuleManager.get().getPersonalisation(), ConfParamsDwzModel.MESSAGE_PACKAGES, ctx.getRequestIdentifier(), Router.get(),
				"about");
		// State and title are set after construction and before rendering, so the rendered page
		// can use both.
		velocitySupport.setState("about");
		velocitySupport.setTitle("About");
		RenderTool.renderPage(ctx, velocitySupport);
	}

}
