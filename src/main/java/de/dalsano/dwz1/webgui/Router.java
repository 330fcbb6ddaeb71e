package de.dalsano.dwz1.webgui;

import de.dalsano.dwz1.webgui.server.about.AboutResource;
import de.dalsano.dwz1.webgui.server.bootgui.BootGuiResource;
import de.dalsano.dwz1.webgui.server.ext.ExtResource;
import de.dalsano.dwz1.webgui.server.file.FileResource;
import de.dalsano.dwz1.webgui.server.item.ItemResource;
import de.dalsano.dwz1.webgui.server.items.ItemsResource;
import de.dalsano.dwz1.webgui.server.query.QueryResource;
import de.dalsano.dwz1.webgui.server.shell.ShellResource;
import de.dalsano.dwz1.webgui.server.stats.StatsResource;
import de.dalsano.dwz1.webgui.server.system.SystemResource;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.mybase.model.names.CanonicalName;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.http.HttpServletResponse;

import org.zallalix.base.XId;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.IRestlessContext;
import org.zallalix.restless.ProgressManager;
import org.zallalix.restless.Restless;
import org.zallalix.restless.RestlessParameter;

/**
 * Knows every URL of the web UI: registers the handlers of de.dalsano.dwz1.webgui.server.* with
 * {@link Restless} and builds the links to them.
 */
public class Router {

	private static final Logger log = LoggerFactory.getLogger(Router.class);

	private static final Router INSTANCE = new Router();

	/** the prefix the routes were registered under */
	private String prefix = "";

	public static Router get() {
		return INSTANCE;
	}

	private static RestlessParameter p(String name) {
		return new RestlessParameter(name);
	}

	private static RestlessParameter p(String name, String defaultValue) {
		return new RestlessParameter(name, defaultValue);
	}

	/**
	 * Registers every page of the web UI; called by {@link Restless} at start.
	 */
	public static void restless(Restless r, String prefix) {
		INSTANCE.prefix = prefix;
		String x = prefix;
		r.addGet(x + "/", Router.class, "home");
		r.addGet(x + "/guide/{topic}", Router.class, "guide", p("topic"));
		r.addGet(x + "/about", AboutResource.class, "about");
		r.addGet(x + "/boot", BootGuiResource.class, "boot", p("targetUrl", INSTANCE.url_items_tagcloud()));
		r.addGet(x + "/shutdown", ExtResource.class, "shutdown");
		r.addGet(x + "/ext/d3/{itemId}", ExtResource.class, "d3", p("itemId"), p("maxDepth", "-1"), p("maxNodes", "-1"));
		r.addGet(x + "/ext/css", ExtResource.class, "css");
		for (String m : new String[] { "GET", "POST" }) {
			r.addMethod(x + "/ext/importCsv", m, ExtResource.class, "importCsv", false, p("path"), p("encoding", "UTF-8"));
			r.addMethod(x + "/file", m, FileResource.class, "index", false, p("command", "open"), p("filename", null),
					p("format", null), p(ProgressManager.PARAM_PROGRESS_TOKEN, null));
			r.addMethod(x + "/item/{id}/relation/{relId}/{targetId}/delete", m, ItemResource.class,
					"relationRemoveTarget_POST", false, p("id"), p("relId"), p("targetId"));
			r.addMethod(x + "/query/sparql", m, QueryResource.class, "querySparql", false);
			r.addMethod(x + "/shell", m, ShellResource.class, "index", false, p("input", null), p("script", null));
		}
		r.addGet(x + "/graph/{itemId}", ExtResource.class, "graph", p("itemId"), p("maxDepth", "-1"), p("maxNodes", "-1"));
		r.addGet(x + "/ext/raw/{itemId}", ExtResource.class, "raw", p("itemId"));
		r.addMethod(x + "/file/upload", "POST", FileResource.class, "upload", false);

		r.addGet(x + "/item/{id}", ItemResource.class, "renderItem", p("id"), p("command", "view"), p("output", "html"),
				p("create", null), p("start", "0"), p("end", "-1"));
		r.addMethod(x + "/item/{id}/wiki", "POST", ItemResource.class, "editPage_POST", false, p("id"),
				p("wikiSyntax", null), p("start", "0"), p("end", "-1"), p("version", "-1"));
		r.addMethod(x + "/item/{id}/property/{pId}", "POST", ItemResource.class, "propertySetValueById_POST", false,
				p("id"), p("pId"), p("oValue", null));
		r.addMethod(x + "/item/{id}/attribute/{attId}", "POST", ItemResource.class, "attributeSetValueById_POST",
				false, p("id"), p("attId"), p("value", null));
		r.addMethod(x + "/item/{id}/content", "POST", ItemResource.class, "setStringContent_POST", false, p("id"),
				p("content"));
		r.addMethod(x + "/item/{id}/property", "POST", ItemResource.class, "propertySetValueByNameOrId_POST", false,
				p("id"), p("pId", null), p("pName", null), p("pValue", null));
		r.addMethod(x + "/relation/{relId}", "POST", ItemResource.class, "relationAddSO_POST", false, p("relId"),
				p("sId", null), p("sName", null), p("oId", null), p("oName", null));
		r.addMethod(x + "/item/{id}/relation/{relId}", "POST", ItemResource.class,
				"relationAddTargetByIdNameOrId_POST", false, p("id"), p("relId"), p("relName", null), p("oId", null),
				p("oName", null));
		r.addMethod(x + "/item/{id}/relation", "POST", ItemResource.class, "relationAddTargetByIdNameOrId_POST",
				false, p("id"), p("relId", null), p("relName", null), p("oId", null), p("oName", null));

		r.addMethod(x + "/items", "POST", Router.class, "items_POST", false, p("content"), p("create", "false"));
		r.addGet(x + "/items/{command}", ItemsResource.class, "items_command", p("command"), p("name", null));
		r.addGet(x + "/items", ItemsResource.class, "items_command", p("command", "index"), p("name", null));

		r.addGet(x + "/query/items/{command}", QueryResource.class, "queryItems", p("command"), p("query", null),
				p("output", RestOutput.html.name()), p("filter", null));
		r.addGet(x + "/query/items/autocomplete", QueryResource.class, "queryItems", p("command", "autocomplete"),
				p("query", null), p("output", RestOutput.json.name()), p("filter", null));
		r.addGet(x + "/query/items", QueryResource.class, "queryItemsIndex", p("output", RestOutput.html.name()));
		r.addGet(x + "/query", QueryResource.class, "queryItemsIndex", p("output", RestOutput.html.name()));
		r.addGet(x + "/query/prefetch", QueryResource.class, "autocompletePrefetch", p("filter", null));
		r.addGet(x + "/query/spo", QueryResource.class, "querySPOdo", p("s", null), p("p", null), p("o", null),
				p("sName", null), p("pName", null), p("oName", null));
		r.addGet(x + "/query/table/do", QueryResource.class, "queryTableDo", p("subjects", ""), p("predicates", ""));
		r.addGet(x + "/query/table", QueryResource.class, "queryTableIndex");

		r.addGet(x + "/stats", StatsResource.class, "index", p("param", null));
		r.addGet(x + "/system/{command}", SystemResource.class, "index", p("command"), p("param", null));
		r.addGet(x + "/system", SystemResource.class, "index", p("command", SystemResource.Command.index.name()),
				p("param", null));
		r.addRequestListener(new Restless.IRequestListener() {
			@Override
			public void onRequestStarted(IRestlessContext ctx) {
			}

			/** a handler that failed while holding the model lock would leave every later request waiting */
			@Override
			public void onRequestFinished(IRestlessContext ctx) {
				ReentrantReadWriteLock lock = (ReentrantReadWriteLock)ModuleManager.get().locks();
				if (lock.isWriteLockedByCurrentThread() || lock.getReadHoldCount() > 0) {
					log.warn("Releasing the model lock left held by " + ctx.getRequest().getRequestURI());
				}
				while (lock.isWriteLockedByCurrentThread()) {
					lock.writeLock().unlock();
				}
				for (int i = lock.getReadHoldCount(); i > 0; i--) {
					lock.readLock().unlock();
				}
			}
		});
	}

	/* ---- handlers of the routes no resource class has ---- */

	/** the start page: boots the model if needed and goes on to the tag cloud */
	public static void home(HttpServletResponse res) throws IOException {
		res.sendRedirect(INSTANCE.url_boot(INSTANCE.url_items_tagcloud()));
	}

	/** a help page from the templates below guide/ */
	public static void guide(IRestlessContext ctx, String topic) throws IOException {
		if (!topic.matches("[a-zA-Z]+")
				|| Router.class.getClassLoader().getResource("de/dalsano/dwz1/templates/guide/" + topic + ".vm") == null) {
			ctx.getResponse().sendError(404, "No guide '" + topic + "'");
			return;
		}
		DwzBaseVelocitySupport vs = new DwzBaseVelocitySupport(ModuleManager.get().getPersonalisation(),
				ConfParamsDwzModel.MESSAGE_PACKAGES, ctx.getRequestIdentifier(), "guide", topic, false);
		vs.setTitle("Guide");
		RenderTool.renderPage(ctx, vs);
	}

	/**
	 * Creates an item by name, after refusing a text that cannot be a name with a message page.
	 */
	public static void items_POST(IRestlessContext ctx, HttpServletResponse res, String content, String create)
			throws IOException {
		if ("true".equalsIgnoreCase(create) && !CanonicalName.canBeUsedAsName(content)) {
			log.info("Refused item name '" + content + "'");
			DwzBaseVelocitySupport vs = new DwzBaseVelocitySupport(ModuleManager.get().getPersonalisation(),
					ConfParamsDwzModel.MESSAGE_PACKAGES, ctx.getRequestIdentifier(), "items", "invalidName", false);
			vs.setState(content);
			vs.setTitle("Not a valid name");
			res.setStatus(400);
			RenderTool.renderPage(ctx, vs);
			return;
		}
		new ItemsResource().items_POST(ctx, res, content, create);
	}

	/* ---- URLs ---- */

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** for a path segment: a space as %20, since '+' stays '+' there */
	private static String seg(Object s) {
		return enc(s.toString()).replace("+", "%20");
	}

	/** @return "?k1=v1&..." for the pairs whose value is not null, or "" */
	private static String query(String... keysAndValues) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			if (keysAndValues[i + 1] != null) {
				b.append(b.length() == 0 ? '?' : '&').append(keysAndValues[i]).append('=').append(enc(keysAndValues[i + 1]));
			}
		}
		return b.toString();
	}

	public String url_boot(String targetUrl) {
		return this.prefix + "/boot" + query("targetUrl", targetUrl);
	}

	public String url_about() {
		return this.prefix + "/about";
	}

	public String url_stats() {
		return this.prefix + "/stats";
	}

	/**
	 * @param command index, start or stop
	 * @param param "inf" or "stats", or null
	 */
	public String url_system(String command, String param) {
		return this.prefix + "/system/" + seg(command) + query("param", param);
	}

	public String url_shell() {
		return this.prefix + "/shell";
	}

	public String url_shutdown() {
		return this.prefix + "/shutdown";
	}

	public String url_guide(String topic) {
		return this.prefix + "/guide/" + seg(topic);
	}

	/**
	 * @return a URL that always contains '?', so a caller can append "&amp;name=value"
	 */
	public String url_file(String command, String filename) {
		return this.prefix + "/file?command=" + enc(command) + (filename == null ? "" : "&filename=" + enc(filename));
	}

	/** multipart POST: imports the uploaded file */
	public String url_file_upload() {
		return this.prefix + "/file/upload";
	}

	/** the progress messages of a long file operation, see {@link ProgressManager} */
	public String url_progress(String progressToken) {
		return this.prefix + "/progress" + query(ProgressManager.PARAM_PROGRESS_TOKEN, progressToken);
	}

	public String url_item(XId itemId) {
		return url_item(itemId.toString());
	}

	/** @param idStrOrName an id, or a name */
	public String url_item(String idStrOrName) {
		return this.prefix + "/item/" + seg(idStrOrName);
	}

	/**
	 * @return the edit page of the wiki text from start to end (-1: to the end)
	 */
	public String url_item_edit(XId itemId, int start, int end) {
		return url_item(itemId) + "?command=edit&start=" + start + "&end=" + end;
	}

	/** deletes an item, property or statement */
	public String url_entity_delete(XId entityId) {
		return url_item(entityId) + "?command=delete";
	}

	public String url_item_raw(XId itemId) {
		return this.prefix + "/ext/raw/" + seg(itemId);
	}

	public String url_item_wiki(XId itemId) {
		return url_item(itemId) + "/wiki";
	}

	public String url_item_content(XId itemId) {
		return url_item(itemId) + "/content";
	}

	public String url_item_attribute(XId itemId, XId attributeId) {
		return url_item(itemId) + "/attribute/" + seg(attributeId);
	}

	/** sets a property given by name or id */
	public String url_item_property(XId itemId) {
		return url_item(itemId) + "/property";
	}

	public String url_item_property(XId itemId, XId propertyKey) {
		return url_item(itemId) + "/property/" + seg(propertyKey);
	}

	/** adds a target; the relation given by name, else hasRelated */
	public String url_item_relation(XId itemId) {
		return url_item(itemId) + "/relation";
	}

	public String url_item_relation(XId itemId, XId relationId) {
		return url_item(itemId) + "/relation/" + seg(relationId);
	}

	public String url_item_relation_delete(XId itemId, XId relationId, XId targetId) {
		return url_item_relation(itemId, relationId) + "/" + seg(targetId) + "/delete";
	}

	/** adds a statement (subject, relationItem, object) */
	public String url_relation(XId relationItemId) {
		return this.prefix + "/relation/" + seg(relationItemId);
	}

	/** the page to create items (POST) and the list of maintenance commands (GET) */
	public String url_items() {
		return this.prefix + "/items";
	}

	public String url_items_command(String command) {
		return this.prefix + "/items/" + seg(command);
	}

	public String url_items_byName(String name) {
		return url_items_command(ItemsResource.Command.byName.name()) + query("name", name);
	}

	public String url_items_tagcloud() {
		return url_items_command("tagcloud");
	}

	/**
	 * The only one-argument form, so that url_items_tagcloud(null) stays unambiguous.
	 * 
	 * @param optionalItemId an item to highlight in the cloud, or null
	 */
	public String url_items_tagcloud(String optionalItemId) {
		return url_items_tagcloud() + query("highlight", optionalItemId);
	}

	public String url_query_items() {
		return this.prefix + "/query/items";
	}

	public String url_query_items_fulltext(String query) {
		return url_query_items() + "/" + QueryResource.Command.fulltext.name() + query("query", query);
	}

	/**
	 * @param s subject id, null or "*" for any
	 * @param p predicate id, null or "*" for any
	 * @param o object id, null or "*" for any
	 */
	public String url_query_spo(String s, String p, String o) {
		return this.prefix + "/query/spo" + query("s", s, "p", p, "o", o);
	}

	public String url_query_table() {
		return this.prefix + "/query/table";
	}

	public String url_query_sparql() {
		return this.prefix + "/query/sparql";
	}

	/** @param filter a SearchEngines.ResultFilter name, or null */
	public String url_query_prefetch(String filter) {
		return this.prefix + "/query/prefetch" + query("filter", filter);
	}

	/**
	 * @param filter a SearchEngines.ResultFilter name, or null
	 * @return the JSON autocomplete URL, to which "&amp;query=" and the prefix are appended
	 */
	public String url_query_items_autocomplete(String filter) {
		return url_query_items() + "/" + QueryResource.Command.autocomplete.name() + "?output=" + RestOutput.json.name()
				+ (filter == null ? "" : "&filter=" + enc(filter));
	}

	/** @param maxDepth, maxNodes may be null */
	public String url_graph_json(String itemId, String maxDepth, String maxNodes) {
		return this.prefix + "/ext/d3/" + seg(itemId) + query("maxDepth", maxDepth, "maxNodes", maxNodes);
	}

	/** the CSS of the graphs, from the items' style attributes */
	public String url_graph_css() {
		return this.prefix + "/ext/css";
	}

	/**
	 * @param canvas, maxDepth, maxNodes may be null
	 */
	public String url_graph_large(String idOrName, String canvas, String maxDepth, String maxNodes) {
		return this.prefix + "/graph/" + seg(idOrName) + query("canvas", canvas, "maxDepth", maxDepth, "maxNodes", maxNodes);
	}

}
