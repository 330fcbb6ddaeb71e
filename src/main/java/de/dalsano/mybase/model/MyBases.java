package de.dalsano.mybase.model;

import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.itemset.impl.Items;
import de.dalsano.ksource.ISource;
import de.dalsano.ksource.KSources;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.api.render.RelatedItems;
import de.dalsano.mybase.model.names.AmbiguousNameException;
import de.dalsano.mybase.model.names.CanonicalName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.base.value.XValue;
import org.zallalix.index.ITripleSource;
import org.zallalix.index.iterator.IFilter;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.ITriple;
import org.zallalix.index.query.KeyKeyEntryTuple;
import org.zallalix.index.query.TripleProjection;

/**
 * Static helpers on a knowledge base: items by name, related items, inverse and super relations,
 * property maps, built-ins and debugging.
 */
public class MyBases {

	// names ---------------------------------------------------------------------------------------

	/**
	 * @return the ids of the items whose content has the same canonical name, ignoring case; none
	 *         for text that cannot be a name
	 */
	public static Set<XId> getItemIdsByName(IMyBase myBase, String name) {
		if (!CanonicalName.canBeUsedAsName(name)) {
			return new HashSet<XId>();
		}
		return Iterators.toSet(myBase.nameIndex().searchItemIdsByName(CanonicalName.create(name),
		        myBase.contentResolver()));
	}

	/**
	 * @return one of the items with the name, or null
	 */
	public static XId getItemIdByName(IMyBase myBase, String name) {
		Set<XId> ids = getItemIdsByName(myBase, name);
		return ids.isEmpty() ? null : ids.iterator().next();
	}

	/**
	 * @return the item with the name; among several, the only one whose content is exactly the
	 *         name; else a new item with the name as content
	 * @throws AmbiguousNameException if several items have the name and not exactly one of them
	 *             has it exactly
	 * @throws IllegalArgumentException if the text cannot be a name
	 */
	public static IItem getOrCreateNameItem(IMyBase myBase, String name, IChangeData changeData)
	        throws AmbiguousNameException {
		Set<XId> ids = getItemIdsByName(myBase, name);
		if (ids.isEmpty()) {
			return createNameItem(myBase, name, changeData);
		}
		if (ids.size() > 1) {
			Set<XId> exact = new HashSet<XId>();
			for (XId id : ids) {
				if (name.equals(myBase.contentResolver().getContentAsStringForTextIndexing(id))) {
					exact.add(id);
				}
			}
			if (exact.size() != 1) {
				throw new AmbiguousNameException(CanonicalName.create(name), ids);
			}
			ids = exact;
		}
		return myBase.itemSet().getItemById(ids.iterator().next());
	}

	/**
	 * Creates an item with a new id and the name as content, even if other items have the name.
	 *
	 * @throws IllegalArgumentException if the text cannot be a name
	 */
	public static IItem createNameItem(IMyBase myBase, String name, IChangeData changeData) {
		if (!CanonicalName.canBeUsedAsName(name)) {
			throw new IllegalArgumentException("Not a valid name '" + name + "'");
		}
		return ItemSets.createItemWithStringContent(myBase.itemSet(), Base.createUniqueId(), name, changeData);
	}

	// built-ins -----------------------------------------------------------------------------------

	public static void addBuiltins(IMyBase myBase, IoProgressReporter iop) {
		iop.reportProgress("Adding built-in items and axioms");
		myBase.addBuiltInsToItemSet(iop);
	}

	/**
	 * Adds the delete-protected item of the source, named by its label, unless it is there.
	 */
	public static void addMetadata(IItemSet itemSet, ISource source) {
		IChangeData changeData = ChangeDatas.createWithCreationDate_Now("_system", "MyBases.addMetadata");
		IItem item = ItemSets.getOrCreateItemWithStringContent(itemSet, KSources.getSourceId(source), source.getLabel(),
		        changeData);
		Items.setIsDeleteProtected(item, true);
	}

	// related items -------------------------------------------------------------------------------

	/**
	 * @param relationFilter null for all relations
	 * @return the stated and inferred triples with the item as subject (forward) or object
	 *         (inverse)
	 */
	public static RelatedItems getRelatedItems(IMyBase myBase, IItem item, IFilter<XId> relationFilter) {
		RelatedItems relatedItems = new RelatedItems();
		XId id = item.getId();
		for (ITriple<XId, XId, XId> t : triples(myBase, id, null, null)) {
			if (relationFilter == null || relationFilter.matches(t.p())) {
				relatedItems.add(false, t.p(), t.o(), isStated(myBase, t));
			}
		}
		for (ITriple<XId, XId, XId> t : triples(myBase, null, null, id)) {
			if (relationFilter == null || relationFilter.matches(t.p())) {
				relatedItems.add(true, t.p(), t.s(), isStated(myBase, t));
			}
		}
		return relatedItems;
	}

	/** @return the stated and inferred triples, read at once */
	private static List<ITriple<XId, XId, XId>> triples(IMyBase myBase, XId s, XId p, XId o) {
		return Iterators.toList(myBase.infModel().getTriples(s, p, o));
	}

	private static boolean isStated(IMyBase myBase, ITriple<XId, XId, XId> t) {
		return myBase.tripleIndex().contains(t.s(), t.p(), t.o());
	}

	// relations -----------------------------------------------------------------------------------

	/**
	 * @return the inverse relations of p, stated or inferred, ordered by id
	 */
	public static Iterator<XId> getInverses(IMyBase myBase, XId p) {
		Set<XId> inverses = new TreeSet<XId>();
		Iterators.addAll(TripleProjection.o(myBase.infModel().getTriples(p, CDS.INSTANCE.hasInverse, null)), inverses);
		for (ITriple<XId, XId, XId> t : triples(myBase, null, CDS.INSTANCE.hasInverse, p)) {
			inverses.add(t.s());
		}
		return inverses.iterator();
	}

	/**
	 * @return the inverse of p, the first by id if there are several; null if there is none
	 */
	public static XId getSingleInverse(IMyBase myBase, XId p) {
		Iterator<XId> it = getInverses(myBase, p);
		return it.hasNext() ? it.next() : null;
	}

	/**
	 * @return every X with (s hasSuperType X), stated or inferred
	 */
	public static Iterator<XId> get_S_hasSuperType_X__inf(IMyBase myBase, XId s) {
		return Iterators.toList(TripleProjection.o(myBase.infModel().getTriples(s, CDS.INSTANCE.hasSuperType, null)))
		        .iterator();
	}

	/**
	 * @return the triples that (s p o) implies: (s x o) for each super relation x of p, and (o y s)
	 *         for each inverse y of p or of a super relation
	 */
	public static Iterator<ITriple<XId, XId, XId>> getSuperAndInverseTriples(XId s, XId p, XId o, IMyBase myBase) {
		Set<ITriple<XId, XId, XId>> result = new LinkedHashSet<ITriple<XId, XId, XId>>();
		List<XId> rels = new ArrayList<XId>();
		rels.add(p);
		Iterators.addAll(get_S_hasSuperType_X__inf(myBase, p), rels);
		for (XId rel : rels) {
			if (!rel.equals(p)) {
				result.add(new KeyKeyEntryTuple<XId, XId, XId>(s, rel, o));
			}
			for (Iterator<XId> it = getInverses(myBase, rel); it.hasNext();) {
				result.add(new KeyKeyEntryTuple<XId, XId, XId>(o, it.next(), s));
			}
		}
		return result.iterator();
	}

	/**
	 * @return true if the source holds (s q o) for a sub relation q of the triple's relation p, so
	 *         that (s p o) follows from it
	 */
	public static boolean containsSubTypeTriple(IMyBase myBase, ITriple<XId, XId, XId> triple,
	        ITripleSource<XId, XId, XId> source) {
		XId p = triple.p();
		for (ITriple<XId, XId, XId> t : Iterators.from(source.getTriples(triple.s(), null, triple.o()))) {
			if (!t.p().equals(p) && myBase.infModel().contains(t.p(), CDS.INSTANCE.hasSuperType, p)) {
				return true;
			}
		}
		return false;
	}

	// values --------------------------------------------------------------------------------------

	/**
	 * @param inherited true: values the entity lacks are taken from its types (stated or inferred)
	 * @return a new map of the property values of the entity; empty for an unknown id
	 */
	public static Map<XId, XValue> getPropertiesAsMap(IMyBase myBase, XId entityId, boolean inherited) {
		return valuesOf(myBase, entityId, inherited, MyBases::properties);
	}

	/**
	 * @param inherited true: values the item lacks are taken from its types (stated or inferred)
	 * @return a new map of the attribute values of the item
	 */
	public static Map<XId, XValue> getAttributesAsMap(IMyBase myBase, IItem item, boolean inherited) {
		return valuesOf(myBase, item.getId(), inherited, MyBases::attributes);
	}

	private static Map<XId, XValue> valuesOf(IMyBase myBase, XId id, boolean inherited,
	        Function<IEntity, Map<XId, XValue>> values) {
		Map<XId, XValue> map = new HashMap<XId, XValue>();
		IEntity entity = myBase.itemSet().getEntityById(id);
		if (entity != null) {
			map.putAll(values.apply(entity));
		}
		if (inherited) {
			for (XId type : new TreeSet<XId>(Iterators.toList(TripleProjection.o(myBase.infModel().getTriples(id,
			        CDS.INSTANCE.hasType, null))))) {
				IEntity typeEntity = myBase.itemSet().getEntityById(type);
				if (typeEntity != null) {
					values.apply(typeEntity).forEach(map::putIfAbsent);
				}
			}
		}
		return map;
	}

	private static Map<XId, XValue> properties(IEntity entity) {
		Map<XId, XValue> map = new HashMap<XId, XValue>();
		for (XId key : Iterators.from(entity.properties())) {
			XValue value = entity.getProperty(key);
			if (value != null) {
				map.put(key, value);
			}
		}
		return map;
	}

	private static Map<XId, XValue> attributes(IEntity entity) {
		Map<XId, XValue> map = new HashMap<XId, XValue>();
		for (XId key : Iterators.from(entity.attributes())) {
			XValue value = entity.getAttribute(key);
			if (value != null) {
				map.put(key, value);
			}
		}
		return map;
	}

	// debug ---------------------------------------------------------------------------------------

	/**
	 * @return the entity's debug text, then every triple it takes part in, marked stated or
	 *         inferred
	 */
	public static StringBuilder toDebugString(IMyBase myBase, XId id) {
		StringBuilder b = new StringBuilder();
		IEntity entity = myBase.itemSet().getEntityById(id);
		b.append("Entity '").append(id).append("':\n").append(entity == null ? "none" : entity.toDebugString());
		Set<ITriple<XId, XId, XId>> all = new LinkedHashSet<ITriple<XId, XId, XId>>(triples(myBase, id, null, null));
		all.addAll(triples(myBase, null, id, null));
		all.addAll(triples(myBase, null, null, id));
		b.append("\nTriples (").append(all.size()).append("):\n");
		for (ITriple<XId, XId, XId> t : all) {
			b.append(t.s()).append(' ').append(t.p()).append(' ').append(t.o())
			        .append(isStated(myBase, t) ? " (stated)\n" : " (inferred)\n");
		}
		return b;
	}

}
