package de.dalsano.dwz1.webgui.server.item;

import de.dalsano.dwz1.DWZ;
import de.dalsano.dwz1.webgui.DwzBaseVelocitySupport;
import de.dalsano.dwz1.webgui.ItemWidget;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.htmlwidgets.elements.form.Form;
import de.dalsano.htmlwidgets.elements.table.Table;
import de.dalsano.htmlwidgets.elements.table.TableRow;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.kfacet.impl.wiki.VocabularyFacetWiki;
import de.dalsano.kfacet.impl.wiki.WikiItem;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.texthtml.text.EncTool;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkListener;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.zallalix.base.XId;
import org.zallalix.base.value.XValue;
import org.zallalix.index.query.Pair;
import org.zallalix.restless.IRestlessContext;

/**
 * The item page: view (wiki text, relations, properties, attributes, usage as relation or
 * property key) and edit (the wiki text from editStart to editEnd).
 */
public class ItemVelocitySupport extends DwzBaseVelocitySupport {

	/** rows shown in the usage tables */
	private static final int MAX_USAGE = 100;

	private final XId itemId;
	private final IEntity entity;
	private final String name;
	private int editStart = 0;
	private int editEnd = -1;
	private Pair<String, Long> wikiSourceAndVersion;

	/**
	 * @param entity null if there is none with entityId
	 */
	public static ItemVelocitySupport create(IRestlessContext ctx, XId entityId, IEntity entity, ItemCommand cmd) {
		String path = ctx.getRequest().getRequestURI();
		String name = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1).replace("+", "%2B"),
				StandardCharsets.UTF_8);
		ItemVelocitySupport vs = new ItemVelocitySupport(ctx.getRequestIdentifier(), cmd, entityId, entity, name);
		vs.setTitle(vs.getDisplayString());
		return vs;
	}

	private ItemVelocitySupport(String requestId, ItemCommand cmd, XId itemId, IEntity entity, String name) {
		super(ModuleManager.get().getPersonalisation(), ConfParamsDwzModel.MESSAGE_PACKAGES, requestId, "item",
				cmd.name(), false);
		this.itemId = itemId;
		this.entity = entity;
		this.name = name;
	}

	public XId getItemId() {
		return this.itemId;
	}

	/** @return the item, or null if the entity is no item or does not exist */
	public IItem getItem() {
		return this.entity instanceof IItem ? (IItem)this.entity : null;
	}

	public boolean isExisting() {
		return this.entity != null;
	}

	/** @return the last part of the requested path: the name offered when there is no such item */
	public String getName() {
		return this.name;
	}

	public String getDisplayString() {
		return getItem() != null ? getItem().getDisplayString() : this.entity != null ? this.itemId.toString() : this.name;
	}

	/** @return the wiki text as HTML with partial edit links, "" or null if there is none */
	public String getWikiHtml() throws IOException {
		return DWZ.getWikiHtml(this.itemId);
	}

	public String getRelatedItemsHtml() {
		return DWZ.getRelatedItemsHtml(getItem(), null);
	}

	/** @return true if statements use the item as relation, or it has the type relation */
	public boolean isRelation() {
		IMyBase myBase = ModuleManager.get().getMyBase();
		return !myBase.itemSet().getStatementsFor(null, this.itemId, null).isEmpty()
				|| myBase.infModel().getTriples(this.itemId, CDS.INSTANCE.hasType, CDS.INSTANCE.type_relation).hasNext();
	}

	/** @return the entities having a property with this item as key */
	public Table<ItemWidget> getPropertyUsage() {
		return DWZ.getPropertyUsage(this.itemId, MAX_USAGE);
	}

	/** @return the statements with this item as relation */
	public Table<ItemWidget> getRelationUsage() {
		return DWZ.getRelationUsage(this.itemId, MAX_USAGE);
	}

	/** @return a form adding a statement with this item as relation */
	public Form getAddXpxForm() {
		return DWZ.getAdd_XPX_Table(this.itemId);
	}

	/**
	 * @return a table of the item's properties, each with a form to change it (empty: remove)
	 */
	public String getPropertiesHtml() {
		Table<ItemWidget> table = new Table<ItemWidget>().cssClasses("table");
		for (Iterator<XId> it = getItem().properties(); it.hasNext();) {
			XId key = it.next();
			addRow(table, DWZ.toLink(key, ILinkListener.LinkCause.app).toString(), Router.get().url_item_property(this.itemId, key),
					"oValue", getItem().getProperty(key));
		}
		return table.toHtml("");
	}

	/**
	 * @return a table of the item's attributes but the wiki text, each with a form to change it
	 *         (empty: remove)
	 */
	public String getAttributesHtml() {
		Table<ItemWidget> table = new Table<ItemWidget>().cssClasses("table");
		for (Iterator<XId> it = getItem().attributes(); it.hasNext();) {
			XId key = it.next();
			if (!key.equals(VocabularyFacetWiki.ATTRIBUTE_WIKITEXT)) {
				addRow(table, EncTool.htmlText(key.toString()), Router.get().url_item_attribute(this.itemId, key), "value",
						getItem().getAttribute(key));
			}
		}
		return table.toHtml("");
	}

	private static void addRow(Table<ItemWidget> table, String keyHtml, String action, String field, XValue value) {
		TableRow row = table.row();
		row.dataCell(keyHtml);
		Form form = new Form(null, Form.METHOD.POST, action);
		form.inputText("", field, value == null ? "" : value.toString());
		form.inputSubmit("!");
		row.dataCell(form.toHtml(""));
	}

	public int getEditStart() {
		return this.editStart;
	}

	public void setEditStart(int editStart) {
		this.editStart = editStart;
	}

	public int getEditEnd() {
		return this.editEnd;
	}

	public void setEditEnd(int editEnd) {
		this.editEnd = editEnd;
	}

	private Pair<String, Long> wikiSourceAndVersion() {
		if (this.wikiSourceAndVersion == null) {
			this.wikiSourceAndVersion = WikiItem.getWikiSourceAndVersion(getItem(), this.editStart, this.editEnd);
		}
		return this.wikiSourceAndVersion;
	}

	/** @return the wiki text from editStart to editEnd, or null if the item has none */
	public String getWikiSourcePart() {
		return wikiSourceAndVersion().getFirst();
	}

	public long getWikiVersion() {
		return wikiSourceAndVersion().getSecond();
	}

}
