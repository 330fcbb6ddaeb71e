/*
 * Receives KGIF entities through the handler callbacks and writes them into the item set given at
 * construction. onStart has to come first, because it builds the change data that onNode,
 * onProperty and onLink pass whenever they create an entity; before onStart that field is still
 * null. Each callback looks the entity up by id and creates it only if it is absent, so reading
 * the same KGIF again updates entities instead of adding new ones. Items whose node carried wiki
 * text are collected for getItemsWithWikiContent, and onEnd logs the counts.
 */
package de.dalsano.kgif.impl.itemset;

import com.valtevex.kgif.v1_1_0.IEntityHandler;
import com.valtevex.kgif.v1_1_0.gen.Content;
import com.valtevex.kgif.v1_1_0.gen.Link;
import com.valtevex.kgif.v1_1_0.gen.Metadata;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.valtevex.kgif.v1_1_0.gen.Property;
import com.valtevex.kgif.v1_1_0.gen.Value;
import com.valtevex.kgif.v1_1_0.read.KgifReads;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.content.Contents;
import de.dalsano.cmodel.content.ZallalixContentType;
import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.IStatement;
import de.dalsano.kfacet.impl.wiki.VocabularyFacetWiki;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.base.value.XV;
import org.zallalix.base.value.XValue;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Writes the KGIF entities it receives into an item set: nodes become items (label as content,
 * wiki content as wiki text), properties and links become properties and statements, metadata
 * becomes attributes. Entities whose id exists already are updated.
 */
public class KgifItemSetRead implements IEntityHandler {

	private static final Logger log = LoggerFactory.getLogger(KgifItemSetRead.class);

	/** Parse type of wiki text in node content */
	public static final String WIKI_PARSE_TYPE = "jspwiki+dwz";

	private final IItemSet itemSet;
	/**
	 * Filled by onNode and handed out as is by getItemsWithWikiContent, so callers see the live
	 * set, which is never cleared.
	 */
	private final Set<IItem> itemsWithWikiContent = new HashSet<IItem>();
	private IChangeData changeData;
	/**
	 * Counts handled nodes, properties and links, not distinct entities; it is only used in the
	 * onEnd log line.
	 */
	private int count = 0;

	public KgifItemSetRead(IItemSet itemSet) {
		this.itemSet = itemSet;
	}

	@Override
	public void onStart(String generator) {
		this.changeData = ChangeDatas.createWithCreationDate_Now("KgifItemSetRead", generator);
	}

	@Override
	public void onNode(Node node) {
		IItem item = this.itemSet.getOrCreateAndAddItem(id(node.getId()), this.changeData);
		if (node.getLabel() != null) {
			// Without a label the item keeps whatever content it already had.
			item.getWritableContent().setContent(content(KgifReads.toXValue(node.getLabel()), node.getLabelTypeUri()),
					-1);
		}
		setAttributes(item, node.getMetadata());
		Content content = node.getContent();
		// Only content of this parse type is kept, as the wiki text attribute; content of any
		// other parse type is logged and dropped, and a node without content is passed over
		// silently.
		if (content != null && WIKI_PARSE_TYPE.equals(content.getParseType())) {
			item.setAttribute(VocabularyFacetWiki.ATTRIBUTE_WIKITEXT, XV.toValue(content.getContent()));
			this.itemsWithWikiContent.add(item);
		} else if (content != null) {
			log.warn("Skipped content of parse type '" + content.getParseType() + "' of node " + node.getId());
		}
		this.count++;
	}

	@Override
	public void onProperty(Property p) {
		XId id = id(p.getId());
		XValue value = KgifReads.toXValue(p.getValue());
		IProperty property = this.itemSet.getPropertyById(id);
		// An existing property keeps its entity and key even if the KGIF record names others; only
		// its content and attributes change below.
		if (property == null) {
			property = this.itemSet.createAndAddProperty(id, id(p.getEntity()), id(p.getKey()), value, this.changeData);
		}
		property.getWritableContent().setContent(content(value, p.getValueTypeUri()), -1);
		setAttributes(property, p.getMetadata());
		this.count++;
	}

	@Override
	public void onLink(Link link) {
		XId id = id(link.getId());
		IStatement statement = this.itemSet.getStatementById(id);
		// An existing statement keeps its subject, predicate and object; a link with the same id
		// only adds or changes attributes.
		if (statement == null) {
			statement = this.itemSet.createAndAddStatement(id, id(link.getSubject()), id(link.getPredicate()),
					id(link.getObject()), this.changeData);
		}
		setAttributes(statement, link.getMetadata());
		this.count++;
	}

	@Override
	public void onEnd() {
		log.info("Wrote " + this.count + " KGIF entities, " + this.itemsWithWikiContent.size()
				+ " items with wiki text");
	}

	/** @return the items that received wiki text, e.g. to parse their links afterwards */
	public Set<IItem> getItemsWithWikiContent() {
		return this.itemsWithWikiContent;
	}

	private static void setAttributes(IEntity entity, Metadata metadata) {
		// Each metadata key becomes an attribute id; attributes the metadata does not mention stay
		// on the entity unchanged.
		for (Map.Entry<String, Value> e : metadata.getAttributes().entrySet()) {
			entity.setAttribute(id(e.getKey()), KgifReads.toXValue(e.getValue()));
		}
	}

	private static XId id(String id) {
		return Base.toId(id);
	}

	/** @param typeUri null to derive the content type from the value */
	private static CBrowserRenderableContent content(final XValue value, final String typeUri) {
		// The content type is computed on each call: a label without a type URI reports the
		// zallalix type URI of its value's type.
		return new CBrowserRenderableContent() {

			@Override
			public XValue getContentValue() {
				return value;
			}

			@Override
			public String getContentTypeUri() {
				return typeUri != null ? typeUri : ZallalixContentType.toZallalixTypeUri(value.getType());
			}

			@Override
			public String getContentAsString() {
				return Contents.getContentAsString(value);
			}
		};
	}

}
