package de.dalsano.dwz1.webgui.server.items;

import de.dalsano.dwz1.webgui.DwzBaseVelocitySupport;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.mybase.model.api.MyBaseComponent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.zallalix.base.XId;
import org.zallalix.restless.IRestlessContext;

/**
 * The items pages: the tag cloud (the home page) and the list of maintenance commands with the
 * result of the last one.
 */
public class ItemsVelocitySupport extends DwzBaseVelocitySupport {

	private static final String TAGCLOUD = "tagcloud";

	/** the largest size class of the tag cloud */
	private static final int MAX_SIZE = 5;

	/** One item of the tag cloud: size 1 to {@value #MAX_SIZE}, by the statements it takes part in. */
	public static final class Tag {
		private final XId itemId;
		private final String name;
		private final int weight;
		private int size;

		Tag(XId itemId, String name, int weight) {
			this.itemId = itemId;
			this.name = name;
			this.weight = weight;
		}

		public XId getItemId() {
			return this.itemId;
		}

		public String getName() {
			return this.name;
		}

		public int getSize() {
			return this.size;
		}
	}

	private final String command;
	private final boolean success;

	/**
	 * @param commandStr an {@link ItemsResource.Command}, else "tagcloud" for the tag cloud
	 */
	public static ItemsVelocitySupport create(IRestlessContext ctx, String commandStr, boolean success) {
		ItemsVelocitySupport vs = new ItemsVelocitySupport(ctx.getRequestIdentifier(), commandStr, success);
		vs.setTitle(TAGCLOUD.equals(commandStr) ? "Items" : "Item commands");
		return vs;
	}

	private ItemsVelocitySupport(String requestId, String command, boolean success) {
		super(ModuleManager.get().getPersonalisation(), ConfParamsDwzModel.MESSAGE_PACKAGES, requestId, "items",
				TAGCLOUD.equals(command) ? TAGCLOUD : "index", false);
		this.command = command;
		this.success = success;
	}

	public String getCommand() {
		return this.command;
	}

	public boolean isSuccess() {
		return this.success;
	}

	public ItemsResource.Command[] getCommands() {
		return ItemsResource.Command.values();
	}

	/**
	 * @return all items but the built-in ones, by name
	 */
	public List<Tag> getTagCloud() {
		List<Tag> tags = new ArrayList<Tag>();
		int maxWeight = 0;
		ModuleManager.get().locks(MyBaseComponent.ItemSet).readLock().lock();
		try {
			IItemSet itemSet = ModuleManager.get().getMyBase().itemSet();
			for (Iterator<IItem> it = itemSet.items(); it.hasNext();) {
				IItem item = it.next();
				if (CDS.INSTANCE.getNames().containsKey(item.getId())) {
					continue;
				}
				int weight = itemSet.getStatementsFor(item.getId(), null, null).size()
						+ itemSet.getStatementsFor(null, null, item.getId()).size();
				maxWeight = Math.max(maxWeight, weight);
				tags.add(new Tag(item.getId(), item.getDisplayString(), weight));
			}
		} finally {
			ModuleManager.get().locks(MyBaseComponent.ItemSet).readLock().unlock();
		}
		for (Tag tag : tags) {
			tag.size = 1 + (int)Math.round((MAX_SIZE - 1) * Math.log1p(tag.weight) / Math.log1p(Math.max(1, maxWeight)));
		}
		tags.sort(Comparator.comparing((Tag t) -> t.name, String.CASE_INSENSITIVE_ORDER));
		return tags;
	}

}
