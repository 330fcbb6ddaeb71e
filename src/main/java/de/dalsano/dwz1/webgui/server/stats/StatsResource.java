/*
 * Renders the statistics page while holding the MyBase read lock. It builds a StatsVelocitySupport
 * from the current personalisation, the message packages, the request identifier, the router and
 * the request parameter, sets it to the "index" state, and hands it to RenderTool.
 */
package de.dalsano.dwz1.webgui.server.stats;

import de.dalsano.dwz1.webgui.RenderTool;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.mybase.model.api.MyBaseComponent;
import de.dalsano.p13n.shared.Personalisation;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.IRestlessContext;

public class StatsResource {

	@SuppressWarnings("unused")
	private static final Logger log = LoggerFactory.getLogger(StatsResource.class);


	public void index(IRestlessContext ctx, HttpServletResponse res, String param) throws IOException {

		final Personalisation p13n = ModuleManager.get().getPersonalisation();

		// The read lock is taken before the page support is built and released in the finally
		// block, so an exception during construction or rendering still unlocks it.
		ModuleManager.get().locks(MyBaseComponent.MyBase).readLock().lock();

		try {
			final StatsVelocitySupport velocitySupport = new StatsVelocitySupport(this, p13n, ConfParamsDwzModel.MESSAGE_PACKAGES, ctx.getRequestIdentifier(), Router.get(), false,
					"index", param);
			velocitySupport.setState("index");
			velocitySupport.setTitle("Statistics");

			// Success is set unconditionally because this page performs no action that could fail.
			velocitySupport.setSuccess(true);

			RenderTool.renderPage(ctx, velocitySupport);
		} finally {
			ModuleManager.get().locks(MyBaseComponent.MyBase).readLock().unlock();
		}

	}
}
