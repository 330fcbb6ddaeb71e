/*
 * Backs the "byName" template of the items pages, which lists the items that share a name so one
 * can be chosen. It keeps the name and the ids found for it. getItems turns those ids into items
 * against the current item set each time it is called.
 */
package de.dalsano.dwz1.webgui.server.items;

import de.dalsano.dwz1.webgui.DwzBaseVelocitySupport;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.itemset.IItem;

import java.util.ArrayList;
import java.util.List;

import org.zallalix.base.XId;
import org.zallalix.restless.IRestlessContext;

/**
 * The page listing the items that share a name, to choose one of them.
 */
public class MultipleItemsByNameVelocitySupport extends DwzBaseVelocitySupport {

	private final String name;
	private final List<XId> itemIds;

	public static MultipleItemsByNameVelocitySupport create(IRestlessContext ctx, String name, List<XId> itemIds) {
		MultipleItemsByNameVelocitySupport vs = new MultipleItemsByNameVelocitySupport(ctx.getRequestIdentifier(), name,
				itemIds);
		vs.setTitle("Items named '" + name + "'");
		return vs;
	}

	private MultipleItemsByNameVelocitySupport(String requestId, String name, List<XId> itemIds) {
		super(ModuleManager.get().getPersonalisation(), ConfParamsDwzModel.MESSAGE_PACKAGES, requestId, "items",
				"byName", false);
		this.name = name;
		this.itemIds = itemIds;
	}

	public String getName() {
		return this.name;
	}

	/** @return the items with the name; ids without an item are left out */
	public List<IItem> getItems() {
		List<IItem> items = new ArrayList<IItem>();
		for (XId id : this.itemIds) {
			// Each id is looked up anew on every call, so an id with no item at that moment is
			// skipped. The result keeps the order of itemIds.
			IItem item = ModuleManager.get().getMyBase().itemSet().getItemById(id);
			if (item != null) {
				items.add(item);
			}
		}
		return items;
	}

}
