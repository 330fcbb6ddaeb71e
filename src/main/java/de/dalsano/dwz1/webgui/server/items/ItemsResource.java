/*
 * Handles two web operations on the item store: creating an item from a posted name, and running
 * maintenance or lookup commands chosen from a link. Both take the ItemSet write lock from the
 * module manager and release it in a finally block. The command handler turns the command string
 * into a Command constant, runs the matching index or item operation on the current base, releases
 * the lock, and then renders a result page. Name lookups go through renderItemByName, which takes
 * its own SearchEngine read lock and redirects to a search, an item, or a list of items depending
 * on the hit count.
 */
package de.dalsano.dwz1.webgui.server.items;

import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.dwz1.webgui.RenderTool;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.dwzmodel.DwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSource;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.kfacet.impl.wiki.WikiFacet;
import de.dalsano.kfacet.impl.wiki.WikiItem;
import de.dalsano.mybase.model.IoProgressReporter;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.api.MyBaseComponent;
import de.dalsano.mybase.model.names.AmbiguousNameException;
import de.dalsano.mybase.model.names.CanonicalName;
import de.dalsano.textsearch.spi.IContentResolver;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.zallalix.base.XId;
import org.zallalix.core.XX;
import org.zallalix.index.iterator.ClosableIterator;
import org.zallalix.index.iterator.IFilter;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.IRestlessContext;

public class ItemsResource {

	private static final Logger log = LoggerFactory.getLogger(ItemsResource.class);

	/**
	 * Create a new item.
	 * 
	 * @param ctx
	 * @param res
	 * @param content
	 * @param create
	 * @throws IOException
	 */
	public void items_POST(final IRestlessContext ctx, final HttpServletResponse res, final String content,
			final String create) throws IOException {

		// Only a create value equal to "true", in any letter case, creates an item; null or any
		// other value goes to the plain-text reply at the end.
		if (create != null && create.equalsIgnoreCase("true")) {

			// The change record names a fixed author and this class plus method as its source,
			// stamped with the current time.
			final IChangeData changeData = ChangeDatas.createWithCreationDate_Now("UnknownAuthor", ItemsResource.class
					.getCanonicalName()
					+ "-items_POST");

			try {
				// The write lock covers the name lookup, the creation and the auto-link update, so
				// no other locked writer can change the item set between checking the name and
				// creating the item.
				ModuleManager.get().locks(MyBaseComponent.ItemSet).writeLock().lock();
				final IMyBase myBase = ModuleManager.get().getMyBase();
				// Ids for the name are read before getOrCreateNameItem runs, so an empty set here
				// means the item did not exist and is created by the next call.
				final Set<XId> set = MyBases.getItemIdsByName(myBase, content);
				final IItem item = MyBases.getOrCreateNameItem(myBase, content, changeData);
				log.info("Created item " + item);
				// Auto links are computed only for a newly created item; an existing item found by
				// name is redirected to unchanged.
				if (set.isEmpty()) {
					WikiFacet.updateAutoLinks(myBase, item.getId(), null, item.getContent().getContentValue());
				}
				ctx.getResponse().sendRedirect(Router.get().url_item(item.getId()));
			} catch (final AmbiguousNameException e) {
				final boolean caseMatters = false;
				ctx.getResponse().sendRedirect(Router.get().url_items_byName(e.getName().getCanonical(caseMatters)));
			} finally {
				// The unlock runs on every exit, including when sendRedirect throws an
				// IOException.
				ModuleManager.get().locks(MyBaseComponent.ItemSet).writeLock().unlock();
			}
		} else {
			log.warn("Create flag was not true");
			// The writer is closed after flushing, so nothing more can be written to this
			// response.
			final Writer w = ctx.getResponse().getWriter();
			w.write("Create flag was not true");
			w.flush();
			w.close();
		}
	}

	/**
	 * Command strings from the link are matched to these constant names exactly, by valueOf; each
	 * description is the text shown for that command.
	 */
	public enum Command {
		index("List item commands"), //
		deleteBuiltins("Deletes all CDS built-in items and axiomatic statements"), //
		addBuiltins("Adds CDS built-ins"), //
		fixOldCrap("Repair older CDS versions (replace with up-to-date constructs)"), //
		forceInference("Re-create all indexes from scratch"), //
		byName("Find all items with a certain name"), //
		parseAllWikiContent("Re-parse all wiki content");

		private final String desc;

		Command(final String desc) {
			this.desc = desc;
		}

		public String getDescription() {
			return this.desc;
		}
	}

	/**
	 * REST operation executed via link.
	 * 
	 * @param ctx
	 * @param res
	 * @param commandStr
	 * @param name
	 * @throws IOException
	 */
	public void items_command(final IRestlessContext ctx, final HttpServletResponse res, final String commandStr,
			final String name) throws IOException {

		boolean success = false;
		try {
			ModuleManager.get().locks(MyBaseComponent.ItemSet).writeLock().lock();

			// parse enum
			Command command;
			try {
				// valueOf throws for an unknown name and for null, and both cases fall back to
				// index. For example, "reindex" or a missing parameter renders the index page.
				command = Command.valueOf(commandStr);
			} catch (final Exception e) {
				command = Command.index;
			}

			// Progress of the long-running operations below is written to this class's logger at
			// info level.
			final IoProgressReporter iop = IoProgressReporter.createOnLogInfo(log);

			final IMyBase myBase = ModuleManager.get().getMyBase();
			switch (command) {
			case addBuiltins:
				// Automatic index updating is switched off during the bulk change. It is switched
				// back on before reCompute, so the indexes are rebuilt once instead of once per
				// changed item.
				myBase.indexManager().setUpdating(false);
				MyBases.addBuiltins(myBase, iop);
				myBase.indexManager().setUpdating(true);
				myBase.indexManager().reCompute(iop);
				success = true;
				break;

			case deleteBuiltins:
				myBase.indexManager().setUpdating(false);
				ItemSets.deleteBuiltinItems(myBase.itemSet());
				myBase.indexManager().setUpdating(true);
				myBase.indexManager().reCompute(iop);
				success = true;
				break;

			case fixOldCrap:
				myBase.indexManager().setUpdating(false);
				IChangeData changeData = ChangeDatas.createWithLastModifiedDate_Now("_system", "fixOldCrap");

				// Every reference to the old relation id is first moved to the CDS type_relation
				// id, and only then is the old id deleted, so no statement is left pointing at a
				// removed item.
				XId cdsRelTypeRelation = XX.toId("cds-rel-type_relation");
				ItemSets.replaceItemId(myBase.itemSet(), cdsRelTypeRelation, CDS.INSTANCE.type_relation);
				ItemSets.deleteItemId(myBase.itemSet(), cdsRelTypeRelation, changeData);
				myBase.itemSet().deleteItem(XX.toId("wikilink"), changeData);
				myBase.itemSet().deleteItem(XX.toId("autolink"), changeData);
				myBase.indexManager().setUpdating(true);
				myBase.indexManager().reCompute(iop);
				success = true;
				break;

			case forceInference:
				// Marking the indexes dirty before reCompute makes it rebuild them completely;
				// updating is not switched off here because no items change.
				myBase.indexManager().markAsDirty();
				myBase.indexManager().setUpdating(true);
				myBase.indexManager().reCompute(iop);
				success = true;
				break;

			case byName:
				// Both branches return before the page render at the end, but the finally block
				// still releases the write lock.
				if (name == null || name.length() == 0) {
					log.warn("items/byName with no name");
					res.sendRedirect(Router.get().url_items_tagcloud());
					return;
				} else {
					// renderItemByName takes the SearchEngine read lock while this method still
					// holds the ItemSet write lock.
					renderItemByName(ctx, res, name);
					return;
				}

			case parseAllWikiContent:
				// Wiki items are collected into a list first, so the source can report an exact
				// itemCount and hand out a fresh iterator on every items() call.
				final List<IItem> itemList = Iterators.toList(Iterators.filter(myBase.itemSet().items(),
						new IFilter<IItem>() {
							@Override
							public boolean matches(final IItem item) {
								return WikiItem.getWikiSource(item) != null;
							}
						}));
				final IItemSource source = new IItemSource() {

					@Override
					public Iterator<IItem> items() {
						return itemList.iterator();
					}

					@Override
					public long itemCount() {
						return itemList.size();
					}
				};
				DwzModel.parseWikiContent(source, myBase, iop);
				success = true;
				break;

			// Reached by index, which also covers unknown or missing command strings; no work is
			// done and only the page is rendered.
			default:
				success = true;
				break;
			}
		} finally {
			// The lock is released before rendering, so building the page runs outside the write
			// lock.
			ModuleManager.get().locks(MyBaseComponent.ItemSet).writeLock().unlock();
		}
		// The page receives the raw command string, not the parsed constant, so an unknown command
		// is shown by its given name.
		final ItemsVelocitySupport velocitySupport = ItemsVelocitySupport.create(ctx, commandStr, success);
		RenderTool.renderPage(ctx, velocitySupport);
	}

	/**
	 * Resolves a name through the name index and answers by hit count: zero hits redirect to
	 * full-text search, one hit redirects to that item, and several render a page listing all of
	 * them.
	 */
	public void renderItemByName(final IRestlessContext ctx, final HttpServletResponse res, final String name)
			throws IOException {
		ModuleManager.get().locks(MyBaseComponent.SearchEngine).readLock().lock();
		try {
			IMyBase myBase = ModuleManager.get().getMyBase();
			IContentResolver<XId> contentResolver = myBase.contentResolver();

			CanonicalName canonicalName = CanonicalName.create(name);

			ClosableIterator<XId> itemIdIt = myBase.nameIndex().searchItemIdsByName(canonicalName, contentResolver);
			// All matching ids are collected so the number of hits can be counted before choosing
			// the response.
			List<XId> itemIds = Iterators.toList(itemIdIt);
			if (itemIds.isEmpty()) {
				// redirect to full text search
				res.sendRedirect(Router.get().url_query_items_fulltext(name));
			} else if (itemIds.size() == 1) {
				// forward to concrete ID
				res.sendRedirect(Router.get().url_item(itemIds.get(0)));
			} else {
				// show all items with the name
				final MultipleItemsByNameVelocitySupport velocitySupport = MultipleItemsByNameVelocitySupport.create(ctx,
						name, itemIds);
				RenderTool.renderPage(ctx, velocitySupport);
			}
		} finally {
			ModuleManager.get().locks(MyBaseComponent.SearchEngine).readLock().unlock();
		}
	}

}
