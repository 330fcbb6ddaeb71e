package de.dalsano.dwz1.webgui.server.query;

import de.dalsano.dwz1.webgui.DwzBaseVelocitySupport;
import de.dalsano.dwz1.webgui.RenderTool;
import de.dalsano.dwz1.webgui.RestOutput;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.mybase.model.api.MyBaseComponent;
import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.textsearch.Match;

import java.io.IOException;
import java.util.List;

import org.zallalix.base.XId;
import org.zallalix.restless.IRestlessContext;

/**
 * Conduct user queries & manage master indices
 */
public class QueryResource {

	public static final String COMMAND = "command";

	/**
	 * Names are compared case-insensitively with the command parameter, and also used to build the
	 * template name "items_" + command.
	 */
	public enum Command {
		autocomplete, fulltext, subitems,
	}

	/**
	 * @param ctx
	 * @param command
	 * @param query
	 * @param output
	 * @param optionalFilterName
	 * @throws IOException
	 */
	public static void queryItems(final IRestlessContext ctx, final String command, final String query,
			final String output, final String optionalFilterName) throws IOException {

		// command must not be null. output is only read when the command is autocomplete, and must
		// then not be null.
		if (command.equalsIgnoreCase(Command.autocomplete.name())
				&& output.equalsIgnoreCase(RestOutput.json.name())) {

			// Autocomplete results are capped at 200 entries.
			AutocompleteResource.autocomplete(ctx, query, 200, optionalFilterName);
			return;

		} else {

			final QueryVelocitySupport velocitySupport = QueryVelocitySupport.create(ctx, query, "items_" + command);

			final List<Match<XId>> results = velocitySupport.getResults();

			// redirect if exactly one result
			if (results.size() == 1) {
				final XId resultId = results.get(0).getValue();
				ctx.getResponse().sendRedirect(Router.get().url_item(resultId));
				return;
			}

			RenderTool.renderPage(ctx, velocitySupport);

		}
	}

	/**
	 * This is the "index" command for queryItems
	 * 
	 * @param ctx
	 * @param output
	 * @throws IOException
	 */
	public static void queryItemsIndex(final IRestlessContext ctx, final String output) throws IOException {

		// A null query renders the empty search form for the index command.
		final QueryVelocitySupport velocitySupport = QueryVelocitySupport.create(ctx, null, "items_index");
		RenderTool.renderPage(ctx, velocitySupport);

	}

	public static void autocompletePrefetch(final IRestlessContext ctx, final String optionalFilterName)
			throws IOException {
		AutocompleteResource.autocompletePrefetch(ctx, ctx.getResponse(), optionalFilterName);
	}

	/**
	 * @param ctx
	 * @param s "*" or item ID
	 * @param p non-empty
	 * @param o non-empty
	 * @param sName "*" or non-empty - ignored if s is a non-empty ID other than "*"
	 * @param pName non-empty - ignored if p is a non-empty ID other than "*"
	 * @param oName non-empty - ignored if o is a non-empty ID other than "*"
	 * @throws IOException
	 */
	public static void querySPOdo(final IRestlessContext ctx, final String s, final String p, final String o,
			final String sName, final String pName, final String oName) throws IOException {

		// The read locks of item set and inference model cover both building the support object, which
		// resolves ids and names, and rendering, which reads items and triples through it.
		ModuleManager.get().locks(MyBaseComponent.ItemSet, MyBaseComponent.InfModel).readLock().lock();
		try {
			final SPOVelocitySupport velocitySupport = SPOVelocitySupport.create(ctx, s, p, o, sName, pName, oName);
			velocitySupport.setTitle("Query " + velocitySupport.getQuery());
			RenderTool.renderPage(ctx, velocitySupport);
		} finally {
			ModuleManager.get().locks(MyBaseComponent.ItemSet, MyBaseComponent.InfModel).readLock().unlock();
		}
	}

	/**
	 * @param ctx
	 * @param subjects
	 * @param predicates
	 * @throws IOException
	 */
	public static void queryTableDo(final IRestlessContext ctx, final String subjects, final String predicates)
			throws IOException {

		// Both locks are needed: table cells read item attributes from the item set and triples
		// from the inference model.
		ModuleManager.get().locks(MyBaseComponent.ItemSet, MyBaseComponent.InfModel).readLock().lock();
		try {
			final TableVelocitySupport velocitySupport = TableVelocitySupport.create(ctx, subjects, predicates);
			velocitySupport.setState("do");
			velocitySupport.setTitle("Table Query");
			RenderTool.renderPage(ctx, velocitySupport);
		} finally {
			ModuleManager.get().locks(MyBaseComponent.ItemSet, MyBaseComponent.InfModel).readLock().unlock();
		}
	}

	/**
	 * Renders only the empty table form in "index" state and takes no lock.
	 */
	public static void queryTableIndex(final IRestlessContext ctx) throws IOException {
		Personalisation p13n = ModuleManager.get().getPersonalisation();
		DwzBaseVelocitySupport velocitySupport = new DwzBaseVelocitySupport(p13n, ConfParamsDwzModel.MESSAGE_PACKAGES,
				ctx.getRequestIdentifier(), "query", "table", false);
		velocitySupport.setState("index");
		RenderTool.renderPage(ctx, velocitySupport);
	}

	public static void querySparql(final IRestlessContext ctx) throws IOException {
		Personalisation p13n = ModuleManager.get().getPersonalisation();
		DwzBaseVelocitySupport velocitySupport = new DwzBaseVelocitySupport(p13n, ConfParamsDwzModel.MESSAGE_PACKAGES,
				ctx.getRequestIdentifier(), "query", "sparql", false);
		velocitySupport.setState("index");
		RenderTool.renderPage(ctx, velocitySupport);
	}
}
