package de.dalsano.dwz1.webgui.server.item;

import de.dalsano.cmodel.content.CWritableBrowserRenderableContent;
import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.dwz1.DWZ;
import de.dalsano.dwz1.webgui.RenderTool;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.dwzmodel.DwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.itemset.impl.Items;
import de.dalsano.kfacet.impl.wiki.WikiFacet;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.api.MyBaseComponent;
import de.dalsano.mybase.model.names.AmbiguousNameException;
import de.dalsano.texthtml.text.TextTool;

import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

import javax.servlet.http.HttpServletResponse;

import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.base.id.XidCodec;
import org.zallalix.base.value.XV;
import org.zallalix.base.value.XValue;
import org.zallalix.core.XX;
import org.zallalix.index.EnumUtils;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.IRestlessContext;

public class ItemResource {

	static private final Logger log = LoggerFactory.getLogger(ItemResource.class);

	@SuppressWarnings("unused")
	public void renderItem(IRestlessContext ctx, HttpServletResponse res, String entityIdStrOrName, String command,
	        String output, String create, String start, String end) throws IOException {
		assert entityIdStrOrName != null;

		// TODO passing the canvas should be a POST handler IF re-layouting is
		// done
		String canvas = ctx.getRequest().getParameter("canvas");
		String maxDepthStr = ctx.getRequest().getParameter("maxDepth");
		maxDepthStr = maxDepthStr == null ? "-1" : maxDepthStr;
		String maxNodesStr = ctx.getRequest().getParameter("maxNodes");
		maxNodesStr = maxNodesStr == null ? "-1" : maxNodesStr;
		// if canvas was specified and we have to propagate it to the graph url,
		// just redirect
		if(canvas != null && canvas.length() > 0) {
			res.sendRedirect(Router.get().url_graph_large(entityIdStrOrName, canvas, maxDepthStr, maxNodesStr));
			return;
		}

		ItemCommand itemCommand = EnumUtils.valueOf(ItemCommand.class, command);

		assert itemCommand != null;

		ReadWriteLock locks = ModuleManager.get().locks(MyBaseComponent.ItemSet);
		// deleting changes the item set, so it needs the write lock
		Lock lock = itemCommand == ItemCommand.delete ? locks.writeLock() : locks.readLock();
		lock.lock();
		try {

			// extract an ID

			IMyBase myBase = ModuleManager.get().getMyBase();
			IItemSet itemSet = myBase.itemSet();
			XId entityId;

			try {
				entityId = XX.toId(entityIdStrOrName);
			} catch(IllegalArgumentException e) {
				if(entityIdStrOrName.length() > 100) {
					throw new IllegalArgumentException("Given id is too long");
				}
				entityId = XidCodec.encodeAsXId(entityIdStrOrName, 100);
			}
			assert entityId != null;

			IEntity entity = itemSet.getEntityById(entityId);

			if(itemCommand == ItemCommand.delete) {
				IChangeData changeData = ChangeDatas.createWithCreationDate_Now("WebUser", "ItemResource-renderItem");
				ItemSets.deleteEntity(itemSet, entityId, changeData); // TODO set
				                                                      // user
				res.sendRedirect(Router.get().url_items_tagcloud(null));
				return;
			}

			ItemVelocitySupport velocitySupport = ItemVelocitySupport.create(ctx, entityId, entity, itemCommand);
			velocitySupport.setState(create);
			velocitySupport.setEditStart(Integer.parseInt(start));
			velocitySupport.setEditEnd(Integer.parseInt(end));
			RenderTool.renderPage(ctx, velocitySupport);
		} finally {
			lock.unlock();
		}

	}

	/**
	 * @param ctx
	 * @param res
	 * @param wikiSyntax The new content
	 * @param version
	 * @throws IOException
	 */
	public void editPage_POST(IRestlessContext ctx, HttpServletResponse res, String itemIdStr, String wikiSyntax,
	        String start, String end, String version) throws IOException {
		assert itemIdStr != null;
		assert itemIdStr.length() > 0;

		Integer s = start == null ? 0 : Integer.parseInt(start);
		Integer e = Integer.parseInt(end);
		Integer v = Integer.parseInt(version);

		IMyBase myBase = ModuleManager.get().getMyBase();

		ModuleManager.get().locks(MyBaseComponent.ItemSet).writeLock().lock();
		try {
			IItemSet itemSet = myBase.itemSet();

			XId itemId = Base.toId(itemIdStr);
			IChangeData changeData = ChangeDatas.createWithLastModifiedDate_Now("WebUser", "ItemResource");
			IItem item = itemSet.getOrCreateAndAddItem(itemId, changeData);
			String newContent = wikiSyntax == null ? "" : wikiSyntax;
			ModuleManager.get().getWikiFacet().setWikiSourceAndVersion(item, newContent, s, e, v);

			res.sendRedirect(Router.get().url_item(itemId));
		} finally {
			ModuleManager.get().locks(MyBaseComponent.ItemSet).writeLock().unlock();
		}
	}

	/**
	 * @param itemIdStr
	 * @param pIdStr
	 * @param oValue object value
	 * @throws IOException
	 */
	public void propertySetValueById_POST(IRestlessContext ctx, HttpServletResponse res, String itemIdStr,
	        String pIdStr, String oValue) throws IOException {
		assert isNotNullOrEmpty(pIdStr);

		ModuleManager.get().locks(MyBaseComponent.MyBase).writeLock().lock();
		try {
			DWZ.get();
			XId itemId = DwzModel.toRawId(itemIdStr);
			IItem item = ModuleManager.get().getMyBase().itemSet().getItemById(itemId);
			if(item == null) {
				throw new RuntimeException("Found no item with id '" + itemId + "'");
			}
			assert item != null;

			DWZ.get();
			XId propId = DwzModel.toRawId(pIdStr);
			XValue pv = isNotNullOrEmpty(oValue) ? XV.toValue(oValue) : null;
			item.setProperty(propId, pv,
			        ChangeDatas.createWithLastModifiedDate_Now("WebUser", "ItemResource-propertySetValueById_POST"));

			sendRedirectToRefererOrViewItem(ctx, itemId);
		} finally {
			ModuleManager.get().locks(MyBaseComponent.MyBase).writeLock().unlock();
		}
	}

	private static void sendRedirectToRefererOrViewItem(IRestlessContext ctx, XId itemId) throws IOException {
		// send user back? /view item?
		String referer = ctx.getRequest().getHeader("referer");
		if(referer != null) {
			// send back
			ctx.getResponse().sendRedirect(referer);
		} else {
			// view item
			ctx.getResponse().sendRedirect(Router.get().url_item(itemId));
		}
	}

	/**
	 * @param ctx
	 * @param res
	 * @param attIdStr
	 * @param attValueString
	 * @throws IOException
	 */
	public void attributeSetValueById_POST(IRestlessContext ctx, HttpServletResponse res, String itemIdStr,
	        String attIdStr, String attValueString) throws IOException {
		assert isNotNullOrEmpty(attIdStr);

		ModuleManager.get().locks(MyBaseComponent.ItemSet).writeLock().lock();
		try {
			DWZ.get();
			XId itemId = DwzModel.toRawId(itemIdStr);
			IItem item = ModuleManager.get().getMyBase().itemSet().getItemById(itemId);
			if(item == null) {
				throw new RuntimeException("Found no item with id '" + itemId + "'");
			}
			assert item != null;
			DWZ.get();
			XId attId = DwzModel.toRawId(attIdStr);
			XValue attributeValue = isNotNullOrEmpty(attValueString) ? XV.toValue(attValueString) : null;
			item.setAttribute(attId, attributeValue);

			res.sendRedirect(Router.get().url_item(itemId));
		} finally {
			ModuleManager.get().locks(MyBaseComponent.ItemSet).writeLock().unlock();
		}
	}

	/**
	 * Set the content string to given string. Also synchs the auto-links.
	 * <p>
	 * Old: This only deals with String-Content-Types.
	 * 
	 * @param itemIdStr item to edit
	 * @param contentString to write
	 * @throws IOException
	 */
	public void setStringContent_POST(IRestlessContext ctx, HttpServletResponse res, String itemIdStr,
	        String contentString) throws IOException {

		if(contentString == null || contentString.equals("")) {
			// avoid undefined state:string (e.g. when the old content
			// contained a refecence to a facet that was removed)
			// TODO reject those that are not singular strings
			throw new RuntimeException("Empty content");
		}

		ModuleManager.get().locks(MyBaseComponent.MyBase).writeLock().lock();
		try {
			DWZ.get();
			XId itemId = DwzModel.toRawId(itemIdStr);
			IMyBase myBase = ModuleManager.get().getMyBase();
			IItemSet itemSet = myBase.itemSet();
			IItem item = itemSet.getItemById(itemId);
			if(item == null) {
				throw new RuntimeException("Found no item with id '" + itemId + "'");
			}
			assert item != null;

			CWritableBrowserRenderableContent content = item.getWritableContent();

			XValue oldValue = content.getContentValue();

			XValue newValue = XV.toValue(contentString);
			boolean changes = content.setContent(newValue, -1); // TODO set user and
			// test
			if(changes) {
				// only synch if it is possible that something has changed
				WikiFacet.updateAutoLinks(myBase, itemId, oldValue, newValue);
			}

			res.sendRedirect(Router.get().url_item(itemId.toString()));
		} finally {
			ModuleManager.get().locks(MyBaseComponent.MyBase).writeLock().unlock();
		}
	}

	/**
	 * @param ctx
	 * @param res
	 * @param itemIdStr
	 * @param pIdStr
	 * @param pName
	 * @param propValue
	 * @throws IOException
	 */
	public void propertySetValueByNameOrId_POST(IRestlessContext ctx, HttpServletResponse res, String itemIdStr,
	        String pIdStr, String pName, String propValue) throws IOException {
		assert pIdStr != null || pName != null;

		ModuleManager mm = ModuleManager.get();
		mm.locks(MyBaseComponent.MyBase).writeLock().lock();

		try {
			IMyBase myBase = mm.getMyBase();
			IChangeData changeData = ChangeDatas.createWithLastModifiedDate_Now("UnknownUser",
			        "propertySetValueByNameOrId_POST");

			XId itemId = DwzModel.toRawId(itemIdStr);
			IItem item = myBase.itemSet().getItemById(itemId);
			assert item != null;
			XId propId;
			if(isNotNullOrEmpty(pIdStr)) {
				propId = DwzModel.toRawId(pIdStr);
			} else {
				IItem propItem = MyBases.getOrCreateNameItem(myBase, pName, changeData);
				if(propItem.getContent() == null) {
					Items.setContentString(propItem, pName, -1); // TODO set
					// user
				}
				propId = propItem.getId();
			}

			XValue pv = isNotNullOrEmpty(propValue) ? XV.toValue(propValue) : null;
			item.setProperty(propId, pv, changeData); // TODO set user

			sendRedirectToRefererOrViewItem(ctx, itemId);
		} catch(AmbiguousNameException e) {
			boolean caseMatters = false; // TODO make configurable
			// TODO offer user interface for disambiguation
			ctx.getResponse().sendRedirect(Router.get().url_items_byName(e.getName().getCanonical(caseMatters)));
		} finally {
			mm.locks(MyBaseComponent.MyBase).writeLock().unlock();
		}
	}

	/**
	 * Add a relation via a SUBJECT and OBJECT
	 * 
	 * 
	 * @param ctx
	 * @param res
	 * @param relIdStr
	 * @param sIdStr
	 * @param sName
	 * @param oIdStr
	 * @param oName
	 * @throws IOException
	 */
	public void relationAddSO_POST(IRestlessContext ctx, HttpServletResponse res, String relIdStr, String sIdStr,
	        String sName, String oIdStr, String oName) throws IOException {
		assert (sIdStr != null || sName != null) : "subject null";
		assert (oIdStr != null || oName != null) : "object null";

		ModuleManager mm = ModuleManager.get();
		mm.locks(MyBaseComponent.MyBase).writeLock().lock();

		try {
			XId relId = DwzModel.toRawId(relIdStr);
			IItemSet itemSet = mm.getMyBase().itemSet();
			IItem rel = itemSet.getItemById(relId);
			assert rel != null;

			// TODO set better reason
			IChangeData changeData = ChangeDatas.createWithCreationDate_Now("UnknownUser", "relationAddSO_POST");
			XId sId;
			if(isNotNullOrEmpty(sIdStr)) {
				sId = DwzModel.toRawId(sIdStr);
			} else {
				assert isNotNullOrEmpty(sName);
				IItem sItem = MyBases.getOrCreateNameItem(mm.getMyBase(), sName, changeData);
				sId = sItem.getId();
			}

			XId oId;
			if(isNotNullOrEmpty(oIdStr)) {
				oId = DwzModel.toRawId(oIdStr);
			} else {
				IItem oItem = MyBases.getOrCreateNameItem(mm.getMyBase(), oName, changeData);
				oId = oItem.getId();
			}

			XId stmtId = Base.createUniqueId(); // TODO create id based on
			// s,p,o obj
			itemSet.createAndAddStatement(stmtId, sId, relId, oId, changeData); // TODO
			// set
			// user

			res.sendRedirect(Router.get().url_item(relId));
		} catch(AmbiguousNameException e) {
			boolean caseMatters = false; // TODO make configurable
			// TODO offer user interface for disambiguation
			ctx.getResponse().sendRedirect(Router.get().url_items_byName(e.getName().getCanonical(caseMatters)));
		} finally {
			mm.locks(MyBaseComponent.MyBase).writeLock().unlock();
		}
	}

	/**
	 * @param ctx
	 * @param res
	 * @param itemIdStr
	 * @param relationIdStr if empty, relationName or else hasRelated is used
	 * @param relationName
	 * @param targetIdStr
	 * @param targetName
	 * @throws IOException
	 */
	public void relationAddTargetByIdNameOrId_POST(IRestlessContext ctx, HttpServletResponse res, String itemIdStr,
	        String relationIdStr, String relationName, String targetIdStr, String targetName) throws IOException {
		assert targetIdStr != null || targetName != null;

		ModuleManager mm = ModuleManager.get();
		mm.locks(MyBaseComponent.MyBase).writeLock().lock();

		try {
			XId itemId = DwzModel.toRawId(itemIdStr);
			IItemSet itemSet = mm.getMyBase().itemSet();
			IItem item = itemSet.getItemById(itemId);
			assert item != null;
			// TODO assert item is visible!

			// TODO set better reason
			IChangeData changeData = ChangeDatas.createWithCreationDate_Now("UnknownUser",
			        "relationAddTargetByIdNameOrId_POST");
			XId relId;
			if(isNotNullOrEmpty(relationIdStr)) {
				relId = DwzModel.toRawId(relationIdStr);
				// TODO assert not null, second level
				// assert is relation-ish
			} else {
				if(isNotNullOrEmpty(relationName)) {
					IItem relItem = MyBases.getOrCreateNameItem(mm.getMyBase(), relationName, changeData);
					relId = relItem.getId();
				} else {
					relId = CDS.INSTANCE.hasRelated.getId();
				}
			}

			XId targetId;
			if(isNotNullOrEmpty(targetIdStr)) {
				targetId = DwzModel.toRawId(targetIdStr);
			} else {
				IItem targetItem = MyBases.getOrCreateNameItem(mm.getMyBase(), targetName, changeData);
				targetId = targetItem.getId();
			}

			XId stmtId = Base.createUniqueId(); // TODO create id based on
			// s,p,o obj

			// create relation from HTML form
			String inverseStr = ctx.getRequest().getParameter("inverse");
			boolean isInverse = inverseStr != null && inverseStr.equals("true");
			if(isInverse) {
				itemSet.createAndAddStatement(stmtId, targetId, relId, itemId, changeData); // TODO
				// set
				// user
			} else {
				itemSet.createAndAddStatement(stmtId, itemId, relId, targetId, changeData); // TODO
				// set
				// user
			}

			res.sendRedirect(Router.get().url_item(itemId.toString()));
		} catch(AmbiguousNameException e) {
			boolean caseMatters = false; // TODO make configurable
			// offer user interface for disambiguation
			ctx.getResponse().sendRedirect(Router.get().url_items_byName(e.getName().getCanonical(caseMatters)));
		} finally {
			mm.locks(MyBaseComponent.MyBase).writeLock().unlock();
		}
	}

	private static boolean isNotNullOrEmpty(String s) {
		return s != null && TextTool.trim(s).length() != 0;
	}

	/**
	 * Remove a specific relation.
	 * <p>
	 * 
	 * @param itemIdStr
	 * @param relationIdStr
	 * @param targetIdStr
	 * @throws IOException
	 */
	public void relationRemoveTarget_POST(IRestlessContext ctx, HttpServletResponse res, String itemIdStr,
	        String relationIdStr, String targetIdStr) throws IOException {
		assert relationIdStr != null;
		assert targetIdStr != null;

		ModuleManager mm = ModuleManager.get();
		ModuleManager.get().locks(MyBaseComponent.MyBase).writeLock().lock();
		try {
			XId itemId = DwzModel.toRawId(itemIdStr);
			XId relId = DwzModel.toRawId(relationIdStr);
			XId targetId = DwzModel.toRawId(targetIdStr);

			// TODO better user
			IChangeData changeData = ChangeDatas.createWithLastModifiedDate_Now("UnknownUser", "relationRemoveTarget_POST"); // TODO
			// set
			// correct
			// user
			ItemSets.removeRelated(mm.getMyBase().itemSet(), itemId, relId, targetId, changeData);

			res.sendRedirect(Router.get().url_item(itemId));
		} finally {
			ModuleManager.get().locks(MyBaseComponent.MyBase).writeLock().unlock();
		}
	}

}
