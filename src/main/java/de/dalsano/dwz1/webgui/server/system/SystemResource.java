/*
 * Handles system page requests, where the command names an action (index, start or stop) and the
 * parameter picks its target. "stats" dumps memory statistics for the base, and "inf" switches
 * index updating for the inf model on or off. The outcome is rendered as a success flag on the
 * "index" page while the MyBase read lock is held.
 */
package de.dalsano.dwz1.webgui.server.system;

import de.dalsano.dwz1.webgui.RenderTool;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.memspace.Memspace;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.api.MyBaseComponent;
import de.dalsano.p13n.shared.Personalisation;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.IRestlessContext;

public class SystemResource {

	public enum Command {
		index, stop, start
	}

	@SuppressWarnings("unused")
	private static final Logger log = LoggerFactory.getLogger(SystemResource.class);


	public void index(IRestlessContext ctx, HttpServletResponse res, String command, String param) throws IOException {

		final Personalisation p13n = ModuleManager.get().getPersonalisation();

		final SystemVelocitySupport velocitySupport = new SystemVelocitySupport(this, p13n, ConfParamsDwzModel.MESSAGE_PACKAGES, ctx.getRequestIdentifier(), Router.get(),
				false, command, param);
		velocitySupport.setState("index");
		velocitySupport.setTitle("System");

		boolean success = false;
		// The command is parsed before the lock is taken, so an unknown name makes valueOf throw
		// while nothing is locked yet.
		Command cmd = Command.valueOf(command);

		ModuleManager.get().locks(MyBaseComponent.MyBase).readLock().lock();

		try {
			IMyBase myBase = ModuleManager.get().getMyBase();

			// The "stats" branch ignores the command and leaves success false, as does any
			// parameter other than "stats" or "inf".
			if ("stats".equals(param)) {
				Memspace.dumpStats(myBase, 0.5);
			} else if ("inf".equals(param)) {
				switch (cmd) {
				case start:
					// Start turns updating on and then forces the index state to be computed right
					// away.
					myBase.indexManager().setUpdating(myBase.infModel(), true);
					myBase.indexManager().getIndexState(myBase.infModel()).ensureIsComputed(null);
					success = true;
					break;
				case stop:
					// Stop turns updating off and marks the index state dirty.
					myBase.indexManager().setUpdating(myBase.infModel(), false);
					myBase.indexManager().getIndexState(myBase.infModel()).markAsDirty();
					success = true;
					break;
				// The index command leaves success false even when the parameter is "inf".
				default:
					break;
				}
			}

			// Success is true only after an inf start or stop. For example, command "start" with
			// parameter "stats" renders false.
			velocitySupport.setSuccess(success);

			RenderTool.renderPage(ctx, velocitySupport);

		} finally {
			ModuleManager.get().locks(MyBaseComponent.MyBase).readLock().unlock();
		}
	}
}
