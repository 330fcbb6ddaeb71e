package de.dalsano.itemset.impl;

import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.EntityType;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.VocabularyItemSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.base.value.XV;
import org.zallalix.base.value.XValue;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Static helpers on an {@link IItemSet}: relations, properties, built-in CDS items, deleting and
 * replacing ids.
 */
public class ItemSets {

	private static final Logger log = LoggerFactory.getLogger(ItemSets.class);

	// built-ins ------------------------------------------------------------------------------------

	/**
	 * Adds an item for each CDS relation and type that is missing, named like its field in
	 * {@link CDS#INSTANCE}, and marks it as delete-protected.
	 */
	public static void addBuiltinItems(IItemSet itemSet) {
		IChangeData changeData = ChangeDatas.createWithCreationDate_Now("_system", "ItemSets.addBuiltinItems");
		for (Map.Entry<XId, String> entry : CDS.INSTANCE.getNames().entrySet()) {
			IItem item = getOrCreateItemWithStringContent(itemSet, entry.getKey(), entry.getValue(), changeData);
			Items.setIsDeleteProtected(item, true);
		}
	}

	/**
	 * Adds the CDS axioms (relation types and inverses) as delete-protected statements.
	 */
	public static void addCdsAxioms(IItemSet itemSet) {
		Map<XId, XValue> attributes = Collections.singletonMap(
		        VocabularyItemSet.ATTRIBUTE_ACCESS_IS_DELETE_PROTECTED, XV.toValue(true));
		CDS.INSTANCE.addAxiomaticTriples(ItemSetRemovableTripleSinkAdapter.create(itemSet, "_system",
		        "ItemSets.addCdsAxioms", attributes));
	}

	/**
	 * Deletes the CDS items, protected or not, with all statements that mention them.
	 */
	public static void deleteBuiltinItems(IItemSet itemSet) {
		IChangeData changeData = ChangeDatas.createWithLastModifiedDate_Now("_system", "ItemSets.deleteBuiltinItems");
		for (XId id : CDS.INSTANCE.getNames().keySet()) {
			itemSet.deleteItem(id, changeData);
		}
	}

	// relations ------------------------------------------------------------------------------------

	/** Adds the statement (s, p, o) with a new id, unless it is there. */
	public static void addRelated(IItemSet itemSet, XId s, XId p, XId o, IChangeData changeData) {
		if (!hasRelated(itemSet, s, p, o)) {
			itemSet.createAndAddStatement(Base.createUniqueId(), s, p, o, changeData);
		}
	}

	/** Deletes the statements (s, p, o). */
	public static void removeRelated(IItemSet itemSet, XId s, XId p, XId o, IChangeData changeData) {
		for (IStatement statement : itemSet.getStatementsFor(s, p, o)) {
			itemSet.deleteStatement(statement.getId(), changeData);
		}
	}

	/** @return the objects of the statements (s, p, *) */
	public static Iterator<XId> getRelatedBy(IItemSet itemSet, XId s, XId p) {
		return itemSet.getTripleIndex().getObjects_SPX(s, p);
	}

	public static boolean hasRelated(IItemSet itemSet, XId s, XId p, XId o) {
		return itemSet.getTripleIndex().contains(s, p, o);
	}

	// properties -----------------------------------------------------------------------------------

	/**
	 * Sets the value of the property with the key of the entity, creating the property if needed.
	 *
	 * @param value null deletes the property
	 * @return true if something changed
	 */
	public static boolean setProperty(IItemSet itemSet, XId entityId, XId key, XValue value, IChangeData changeData) {
		Set<IProperty> properties = itemSet.getPropertiesFor(entityId, key);
		if (value == null) {
			boolean changed = false;
			for (IProperty property : properties) {
				changed |= itemSet.deleteProperty(property.getId(), changeData);
			}
			return changed;
		}
		if (!properties.isEmpty()) {
			return properties.iterator().next().setPropertyValue(value, changeData);
		}
		itemSet.createAndAddProperty(Base.createUniqueId(), entityId, key, value, changeData);
		return true;
	}

	/** @return the value of the property with the key of the entity, null if there is none */
	public static XValue getPropertyValue(IItemSet itemSet, XId entityId, XId key) {
		Set<IProperty> properties = itemSet.getPropertiesFor(entityId, key);
		return properties.isEmpty() ? null : properties.iterator().next().getPropertyValue();
	}

	// items ----------------------------------------------------------------------------------------

	/**
	 * @throws IllegalArgumentException if the id is taken
	 */
	public static IItem createItemWithStringContent(IItemSet itemSet, XId itemId, String content,
	        IChangeData changeData) {
		if (itemSet.getEntityById(itemId) != null) {
			throw new IllegalArgumentException("Id '" + itemId + "' is taken");
		}
		IItem item = itemSet.getOrCreateAndAddItem(itemId, changeData);
		Items.setContentString(item, content, ChangeDatas.getLastCreationOrModifiedDate(changeData));
		return item;
	}

	/**
	 * @return the existing item unchanged, else a new item with the content
	 */
	public static IItem getOrCreateItemWithStringContent(IItemSet itemSet, XId itemId, String content,
	        IChangeData changeData) {
		IItem item = itemSet.getItemById(itemId);
		return item != null ? item : createItemWithStringContent(itemSet, itemId, content, changeData);
	}

	/**
	 * Deletes the item, property or statement, unless it is delete-protected.
	 */
	public static void deleteEntity(IItemSet itemSet, XId entityId, IChangeData changeData) {
		IEntity entity = itemSet.getEntityById(entityId);
		if (entity == null) {
			return;
		}
		if (!Items.canBeDeleted(entity)) {
			log.warn("Not deleting the delete-protected entity " + entityId);
			return;
		}
		switch (EntityType.getType(entity)) {
		case Item:
			itemSet.deleteItem(entityId, changeData);
			break;
		case Property:
			itemSet.deleteProperty(entityId, changeData);
			break;
		case Statement:
			itemSet.deleteStatement(entityId, changeData);
			break;
		}
	}

	/**
	 * Deletes the item with its properties and all statements that mention it.
	 */
	public static void deleteItemId(IItemSet itemSet, XId itemId, IChangeData changeData) {
		itemSet.deleteItem(itemId, changeData);
	}

	/**
	 * Makes every statement and property that mentions oldId mention newId instead. The statements
	 * and properties keep their ids; the item oldId stays.
	 */
	public static void replaceItemId(IItemSet itemSet, XId oldId, XId newId) {
		IChangeData changeData = ChangeDatas.createWithLastModifiedDate_Now("_system", "ItemSets.replaceItemId");
		List<IStatement> statements = new ArrayList<IStatement>(itemSet.getStatementsFor(oldId, null, null));
		statements.addAll(itemSet.getStatementsFor(null, oldId, null));
		statements.addAll(itemSet.getStatementsFor(null, null, oldId));
		for (IStatement statement : statements) {
			XId s = replace(statement.getTriple().s(), oldId, newId);
			XId p = replace(statement.getTriple().p(), oldId, newId);
			XId o = replace(statement.getTriple().o(), oldId, newId);
			if (itemSet.deleteStatement(statement.getId(), changeData)) {
				itemSet.createAndAddStatement(statement.getId(), s, p, o, changeData);
			}
		}
		List<IProperty> properties = new ArrayList<IProperty>(itemSet.getPropertiesFor(oldId, null));
		properties.addAll(itemSet.getPropertiesFor(null, oldId));
		for (IProperty property : properties) {
			XId source = replace(property.getSourceEntityId(), oldId, newId);
			XId key = replace(property.getPropertyKey(), oldId, newId);
			XValue value = property.getPropertyValue();
			if (itemSet.deleteProperty(property.getId(), changeData)) {
				itemSet.createAndAddProperty(property.getId(), source, key, value, changeData);
			}
		}
	}

	private static XId replace(XId id, XId oldId, XId newId) {
		return id.equals(oldId) ? newId : id;
	}

	// content --------------------------------------------------------------------------------------

	/** @return the content of the item as text, null if there is no such item or content */
	public static String getContent(IItemSet itemSet, XId itemId) {
		return Items.getDisplayString(itemSet, itemId);
	}

	/** @return the content of the item as text, else the id */
	public static String toDisplayString(IItemSet itemSet, XId itemId) {
		String content = getContent(itemSet, itemId);
		return content == null ? itemId.toString() : content;
	}

	/** @return the ids, ordered by {@link #toDisplayString(IItemSet, XId)} ignoring case, then by id */
	public static List<XId> sortByItemContent(final IItemSet itemSet, Iterator<XId> ids) {
		List<XId> list = Iterators.toList(ids);
		Collections.sort(list, new Comparator<XId>() {
			@Override
			public int compare(XId a, XId b) {
				int i = String.CASE_INSENSITIVE_ORDER.compare(toDisplayString(itemSet, a), toDisplayString(itemSet, b));
				return i != 0 ? i : a.compareTo(b);
			}
		});
		return list;
	}

}
