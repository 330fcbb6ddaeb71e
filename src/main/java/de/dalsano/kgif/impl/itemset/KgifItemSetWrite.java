package de.dalsano.kgif.impl.itemset;

import com.valtevex.kgif.v1_1_0.IEntityHandler;
import com.valtevex.kgif.v1_1_0.gen.Link;
import com.valtevex.kgif.v1_1_0.gen.Metadata;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.valtevex.kgif.v1_1_0.gen.Property;
import com.valtevex.kgif.v1_1_0.gen.Value;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.fact.CTriple;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.impl.HasIdComparator;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.zallalix.base.IHasXId;
import org.zallalix.base.XId;
import org.zallalix.base.value.ValueType;
import org.zallalix.base.value.XCollectionValue;
import org.zallalix.base.value.XValue;
import org.zallalix.index.iterator.Iterators;

/**
 * Walks an item set and hands it to an entity handler: every item as a node (its content as
 * label), then every property, then every statement as a link, each with all its attributes as
 * metadata. Subclasses can change nodes ({@link #onNode}) and filter metadata ({@link #onMetadata}).
 */
public class KgifItemSetWrite {

	/**
	 * @param generatorNote passed to {@link IEntityHandler#onStart(String)}
	 * @param sorted true to emit entities and attributes ordered by id, so the output does not
	 *            depend on the iteration order of the item set
	 */
	public void writeKGIF(IItemSet itemSet, IEntityHandler handler, String generatorNote, boolean sorted)
			throws IOException {
		handler.onStart(generatorNote);
		for (IItem item : list(itemSet.items(), sorted)) {
			Node node = new Node();
			node.setId(item.getId().toString());
			CBrowserRenderableContent content = item.getContent();
			if (content != null && content.getContentValue() != null) {
				node.setLabel(toValue(content.getContentValue()));
				node.setLabelTypeUri(content.getContentTypeUri());
			}
			addMetadata(item, node.getMetadata(), sorted);
			onNode(item, node);
			handler.onNode(node);
		}
		for (IProperty p : list(itemSet.properties(), sorted)) {
			Property property = new Property();
			property.setId(p.getId().toString());
			property.setEntity(p.getSourceEntityId().toString());
			property.setKey(p.getPropertyKey().toString());
			property.setValue(toValue(p.getPropertyValue()));
			property.setValueTypeUri(p.getContent().getContentTypeUri());
			addMetadata(p, property.getMetadata(), sorted);
			handler.onProperty(property);
		}
		for (IStatement statement : list(itemSet.statements(), sorted)) {
			CTriple triple = statement.getTriple();
			Link link = new Link();
			link.setId(statement.getId().toString());
			link.setSubject(triple.s().toString());
			link.setPredicate(triple.p().toString());
			link.setObject(triple.o().toString());
			addMetadata(statement, link.getMetadata(), sorted);
			handler.onLink(link);
		}
		handler.onEnd();
	}

	/** Called for every item once its node is complete, before the handler gets it. */
	protected void onNode(IItem item, Node node) {
	}

	/** Called for every attribute of an entity; adds it to the metadata. */
	protected void onMetadata(IEntity entity, XId attributeId, Metadata metadata) {
		XValue value = entity.getAttribute(attributeId);
		if (value != null) {
			metadata.getAttributes().put(attributeId.toString(), toValue(value));
		}
	}

	private void addMetadata(IEntity entity, Metadata metadata, boolean sorted) {
		List<XId> ids = Iterators.toArrayList(entity.attributes());
		if (sorted) {
			Collections.sort(ids);
		}
		for (XId id : ids) {
			onMetadata(entity, id, metadata);
		}
	}

	private static <T extends IHasXId> List<T> list(Iterator<T> it, boolean sorted) {
		List<T> list = Iterators.toArrayList(it);
		if (sorted) {
			Collections.sort(list, new HasIdComparator());
		}
		return list;
	}

	/** @return the KGIF form of a zallalix value: its type name and text or entries */
	public static Value toValue(XValue value) {
		ValueType type = value.getType();
		boolean collection = type.isCollection();
		Value v = new Value(type.name(), collection || type == ValueType.Null ? null : value.toString());
		if (collection) {
			for (Object entry : (XCollectionValue<?>) value) {
				v.getEntries().add(entry.toString());
			}
		}
		return v;
	}

}
