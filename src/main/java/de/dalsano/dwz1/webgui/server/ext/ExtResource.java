/*
 * Handles assorted web endpoints over the shared MyBase store: a JSON context graph around one
 * item, a stylesheet generated from item style attributes, a CSV import into items and relations,
 * a graph page, a raw debug dump of an item and a shutdown page. Every handler that touches the
 * store takes the MyBase lock from ModuleManager, a read lock for queries and the write lock for
 * the import, and releases it in a finally block. The d3, css and raw handlers write their
 * response only after the lock is released, while importCsv writes progress text while holding the
 * write lock.
 */
package de.dalsano.dwz1.webgui.server.ext;

import com.valtevex.common.server.local.ShutdownServer;

import de.dalsano.cmodel.VocabularyForVocabularies;
import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.dwz1.webgui.DwzBaseVelocitySupport;
import de.dalsano.dwz1.webgui.RenderTool;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.api.VocabularyContextGraph;
import de.dalsano.dwzmodel.graph2.Graphs;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.itemset.Attributes;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.json.JON;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.api.MyBaseComponent;
import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.texthtml.text.EncTool;
import de.dalsano.texthtml.text.TextTool;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.servlet.http.HttpServletResponse;

import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.base.value.XV;
import org.zallalix.common.NanoClock;
import org.zallalix.csv.impl.memory.CsvTable;
import org.zallalix.csv.impl.memory.Row;
import org.zallalix.env.Env;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.IRestlessContext;
import org.zallalix.restless.RestlessUtils;

/**
 * Resource for misc app stuff, like extra resources.
 */
public class ExtResource {

	private static final Logger log = LoggerFactory.getLogger(ExtResource.class);

	public ExtResource() {
	}

	/**
	 * Returns the graph around one item as pretty-printed JSON. The path id is URL-decoded before
	 * parsing, and the depth and node limits come from the path unless the item carries its own
	 * limit attributes.
	 */
	public void d3(IRestlessContext ctx, HttpServletResponse res, String itemIdStr, String maxDepthStr, String maxNodesStr) throws IOException {
		if (log.isTraceEnabled()) {
			log.trace("<< " + RestlessUtils.getFullRequestUri(ctx.getRequest()));
		}

		String itemIdStrDec = TextTool.urlDecode(itemIdStr);
		XId itemId = Base.toId(itemIdStrDec);

		// A non-numeric path limit throws here, before the lock is taken and before the content
		// type is set.
		int maxDepth = Integer.parseInt(maxDepthStr);
		int maxNodes = Integer.parseInt(maxNodesStr);

		res.setContentType("application/json");
		res.setCharacterEncoding("UTF-8");
		Writer w = res.getWriter();

		ModuleManager.get().locks(MyBaseComponent.MyBase).readLock().lock();
		String jsonString = null;
		try {
			IMyBase myBase = ModuleManager.get().getMyBase();

			IItem item = myBase.itemSet().getItemById(itemId);
			if (item != null) {
				// item attributes may override the requested limits
				String md = Attributes.getStringAttribute(item, VocabularyContextGraph.ATTRIBUTE_MAX_DEPTH);
				if (md != null) {
					maxDepth = Integer.parseInt(md);
				}
				String mn = Attributes.getStringAttribute(item, VocabularyContextGraph.ATTRIBUTE_MAX_NODES);
				if (mn != null) {
					maxNodes = Integer.parseInt(mn);
				}
			}

			// The graph starts from a single item, with an empty second id set.
			SortedSet<XId> startItemIds = new TreeSet<XId>();
			startItemIds.add(itemId);
			JON jon = Graphs.createGraphAsJSON(myBase, startItemIds, new TreeSet<XId>(), maxDepth, maxNodes);
			jsonString = jon.toJson(true);

		} catch (Throwable t) {
			// Any failure leaves jsonString null, so the response carries status 500 and an empty
			// body.
			log.warn("ohoh", t);
			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			ModuleManager.get().locks(MyBaseComponent.MyBase).readLock().unlock();
		}

		if (jsonString != null) {
			w.write(jsonString);
		}

		w.close();

	}

	/**
	 * Builds a stylesheet with one block per item that has the style-CSS attribute. Each rule body
	 * is interpolated with the key "this" mapped to the item id escaped as a CSS class name, so a
	 * rule can target elements of that item's class.
	 */
	public void css(IRestlessContext ctx) throws IOException {
		log.info("Generating CSS for D3 graph");
		NanoClock clock = new NanoClock();
		clock.start();

		StringBuilder b = new StringBuilder();
		b.append("/* auto-generated CSS */\n");

		ModuleManager.get().locks(MyBaseComponent.MyBase).readLock().lock();
		try {
			IMyBase myBase = ModuleManager.get().getMyBase();

			XId css_attributeId = VocabularyContextGraph.ATTRIBUTE_STYLE_CSS;
			Set<IProperty> props = myBase.itemSet().getPropertiesFor(null, css_attributeId);
			clock.stopAndStart("getProps");

			log.info("Processing props");
			for (IProperty property : props) {
				assert property.getWritableContent().getContentValue() != null;

				XId itemId = property.getSourceEntityId();
				// The vocabulary's dummy item gets no rule.
				if (itemId.equals(VocabularyForVocabularies.DUMMY_ITEM_ID)) {
					continue;
				}

				IItem item = myBase.itemSet().getItemById(itemId);
				// A property whose source item no longer resolves adds nothing, not even the
				// newline.
				if (item != null) {
					log.info("Processing prop item " + item.getId());

					String cssClass = EncTool.escapeCssIdOrClassname(itemId.toString());

					String ruleBody = property.getPropertyValue().toString();
					if (ruleBody != null) {
						Map<String, String> simpleMap = new HashMap<String, String>();
						simpleMap.put("this", cssClass);
						String interpolated = TextTool.interpolate(ruleBody, simpleMap);
						b.append(interpolated);
					}
					// Every processed item ends with a newline, so blocks of consecutive items
					// stay separate.
					b.append("\n");
				}
			}
		} finally {
			ModuleManager.get().locks(MyBaseComponent.MyBase).readLock().unlock();
		}
		// Lap getProps covers the property lookup; lap doneWithProps covers the loop and releasing
		// the lock.
		clock.stopAndStart("doneWithProps");

		ctx.getResponse().setContentType("text/css");
		Writer w = ctx.getResponse().getWriter();
		w.write(b.toString());
		w.close();

		log.info("css timing " + clock.getStats());
	}

	/**
	 * Do CSV import.
	 *
	 * @param ctx
	 * @param absoluteLocalPath
	 * @param encoding
	 *            e.g. UTF-8
	 * @throws IOException
	 */
	public void importCsv(IRestlessContext ctx, String absoluteLocalPath, String encoding) throws IOException {

		// Every outcome writes a plain-text message to this writer and closes it.
		Writer w = ctx.getResponse().getWriter();

		File f = new File(absoluteLocalPath);
		if (!f.exists()) {
			w.write("File " + f.getAbsolutePath() + " not found.");
			w.close();
			return;
		}

		CsvTable table = new CsvTable(true);
		table.readFrom(f, encoding);
		Row header = table.getHeaderRow();
		if (header != null) {
			// A column named item is required. Each other column is treated as an attribute if its
			// name starts with prop, and as a relation otherwise.
			if (table.getColumnNames().contains("item")) {

				// One change record is shared by every item, attribute and statement this import
				// creates.
				IChangeData changeData = ChangeDatas.createWithCreationDate_Now("ImportFromCsv", "ExtResource");

				// The write lock covers the whole row loop, so readers wait until every row is
				// imported.
				ModuleManager.get().locks(MyBaseComponent.MyBase).writeLock().lock();
				try {
					IMyBase myBase = ModuleManager.get().getMyBase();
					Iterator<Row> rowIt = table.getDataRows();
					while (rowIt.hasNext()) {
						Row data = rowIt.next();
						String itemName = data.getValue("item");
						IItem item = MyBases.getOrCreateNameItem(myBase, itemName, changeData);
						w.write("\nItem '" + item.getDisplayString() + "': ");
						// Columns are visited in sorted name order. For example, with header
						// item,linksTo,propLabel and row x,y,blue, x gets the statement linksTo y,
						// then attribute propLabel with value blue.
						Iterator<String> colIt = table.getColumnNamesSorted().iterator();
						while (colIt.hasNext()) {
							String relOrPropName = colIt.next();
							if (relOrPropName.equals("item")) {
								continue;
							}

							IItem relOrProp = MyBases.getOrCreateNameItem(myBase, relOrPropName, changeData);
							String value = data.getValue(relOrPropName);
							// Cells holding the literal text null are skipped and do not appear in
							// the output.
							if (!value.equals("null")) {
								if (relOrPropName.startsWith("prop")) {
									// handle ATTR separately
									item.setAttribute(relOrProp.getId(), XV.toValue(value));
								} else {
									// add statement to graph
									IItem target = MyBases.getOrCreateNameItem(myBase, value, changeData);
									// The cell value names the target item, which is looked up or
									// created like the row and column items.
									ItemSets.addRelated(myBase.itemSet(), item.getId(), relOrProp.getId(), target.getId(), changeData);
								}
								w.write(" '" + relOrProp.getDisplayString() + "' = '" + value + "';");
							}
						}
					}
				} finally {
					ModuleManager.get().locks(MyBaseComponent.MyBase).writeLock().unlock();
				}

				w.write("\nDone.");
				w.close();
				return;
			} else {
				w.write("Found no column 'item'");
				w.close();
				return;
			}
		} else {
			w.write("Found no header row (no first row = no rows?)");
			w.close();
			return;
		}

	}

	// helper
	public static void main(String[] args) {
		// Prints every charset the JVM supports, then the default one, to help pick the encoding
		// argument of importCsv.
		for (Charset charset : Charset.availableCharsets().values()) {
			System.out.println(charset);
		}
		System.out.println(Charset.defaultCharset().toString());
	}

	/**
	 * Renders the graph template for one item, passing the raw id string and the canvas request
	 * parameter, which is null when absent.
	 */
	public void graph(final IRestlessContext ctx, String itemIdStr, String maxDepthStr, String maxNodesStr) throws IOException {
		Personalisation p13n = ModuleManager.get().getPersonalisation();
		GraphVelocitySupport velocitySupport = new GraphVelocitySupport(p13n, ConfParamsDwzModel.MESSAGE_PACKAGES, ctx.getRequestIdentifier(), "graph", itemIdStr);
		velocitySupport.setTitle("Context Graph");
		velocitySupport.setCanvas(ctx.getRequest().getParameter("canvas"));
		RenderTool.renderPageWithTemplate(ctx, velocitySupport, "de.dalsano.dwz1.templates.graph");
	}

	public void raw(IRestlessContext ctx, String itemId) throws IOException {
		ModuleManager.get().locks(MyBaseComponent.MyBase).readLock().lock();
		StringBuilder b;
		try {
			IMyBase myBase = ModuleManager.get().getMyBase();

			// The id string is parsed without URL decoding, unlike in d3.
			b = MyBases.toDebugString(myBase, Base.toId(itemId));
		} finally {
			ModuleManager.get().locks(MyBaseComponent.MyBase).readLock().unlock();
		}

		Writer w = ctx.getResponse().getWriter();
		w.write(b.toString());
		w.close();
	}

	/**
	 * Renders the shutdown page first, then sends a stop command to the local shutdown server on
	 * the configured port.
	 */
	public void shutdown(IRestlessContext ctx) throws IOException {
		Personalisation p13n = ModuleManager.get().getPersonalisation();
		DwzBaseVelocitySupport velocitySupport = new DwzBaseVelocitySupport(p13n, ConfParamsDwzModel.MESSAGE_PACKAGES, ctx.getRequestIdentifier(), "shutdown", "shutdown", false);
		velocitySupport.setTitle("DenkWerkZeug");
		RenderTool.renderPageWithTemplate(ctx, velocitySupport, "de.dalsano.dwz1.templates.shutdown");

		try {
			int shutdownPort = Env.get().conf().getInt("shutDownServerPort");
			ShutdownServer.sendStopToLocalhost(shutdownPort);
		} catch (SocketException e) {
			log.info("Shutdown Server socket was already closed");
		}
	}

}
