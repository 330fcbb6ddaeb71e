/*
 * Keeps triple statistics current by wrapping a shared ITripleStats and updating it from item-set
 * callbacks. Triple adds and removes adjust the per-predicate usage counts and the total triple
 * count. Property adds and removes adjust per-property-key counts, and property changes leave the
 * counts alone. Read accessors first ensure the registered index state is computed, while the
 * callbacks and setNumberOfTriples write directly. The counts live in the wrapped object's maps,
 * so any other holder of that object sees the same numbers.
 */
package de.dalsano.mybase.model.api;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.index.IItemSetManagedIndex;
import de.dalsano.itemset.index.IItemSetPropertyIndex;
import de.dalsano.itemset.index.IItemSetTripleIndex;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.itemset.index.IndexState;

import java.util.Map;

import org.zallalix.base.Base;
import org.zallalix.base.XId;

public class TripleStatsAdapter implements ITripleStats, IItemSetManagedIndex, IItemSetTripleIndex,
        IItemSetPropertyIndex {

	private final ITripleStats tripleStats;
	private final IndexState indexState;

	/**
	 * A missing key throws IllegalStateException. An entry that reaches zero stays in the map, for
	 * example {p=1} minus 1 gives {p=0}.
	 */
	public static void decrement(Map<XId, Integer> map, XId id, int decrement) {
		Integer i = map.get(id);
		if (i == null) {
			throw new IllegalStateException();
		}
		map.put(id, i - decrement);
	}

	/**
	 * A missing key is stored with the increment itself. An increment of 0 therefore creates an
	 * entry: {} with increment(r, 0) gives {r=0}, and a later triple using r as predicate gives
	 * {r=1}.
	 */
	public static void increment(Map<XId, Integer> map, XId id, int increment) {
		Integer i = map.get(id);
		if (i == null) {
			map.put(id, increment);
		} else {
			map.put(id, i + increment);
		}
	}

	public TripleStatsAdapter(IndexManager indexManager, ITripleStats tripleStats) {
		assert tripleStats != null;

		this.tripleStats = tripleStats;
		this.indexState = indexManager.register(this, Base.toId("_tripleStats"), "Triple Statistics Index");
	}

	@Override
	public void close() {
		// Nothing to close.
	}

	/**
	 * Empties both maps and sets the total to zero without first ensuring computation.
	 */
	@Override
	public void clear() {
		this.tripleStats.relationUsageCounts().clear();
		assert this.tripleStats.relationUsageCounts().isEmpty();
		this.tripleStats.propertyChangeCounts().clear();
		assert this.tripleStats.propertyChangeCounts().isEmpty();
		this.tripleStats.setNumberOfTriples(0);
	}

	@Override
	public XId getId() {
		return Base.toId("_tripleStats");
	}

	@Override
	public String getStats() {
		return "propChange=" + this.tripleStats.propertyChangeCounts().keySet().size() + " relUsage="
		        + this.tripleStats.relationUsageCounts().keySet().size();
	}

	@Override
	public boolean isEmpty() {
		ensureIsComputed(null);
		// Only the two maps are checked; the total triple count plays no part.
		return this.tripleStats.propertyChangeCounts().isEmpty() && this.tripleStats.relationUsageCounts().isEmpty();
	}

	@Override
	public long numberOfTriples() {
		ensureIsComputed(null);
		return this.tripleStats.numberOfTriples();
	}

	@Override
	public Map<XId, Integer> propertyChangeCounts() {
		ensureIsComputed(null);
		return this.tripleStats.propertyChangeCounts();
	}

	@Override
	public Map<XId, Integer> relationUsageCounts() {
		ensureIsComputed(null);
		return this.tripleStats.relationUsageCounts();
	}

	@Override
	public void setNumberOfTriples(long count) {
		this.tripleStats.setNumberOfTriples(count);
	}

	/**
	 * The long triple count is narrowed to int for the index interface.
	 */
	@Override
	public int size() {
		ensureIsComputed(null);
		return (int)this.tripleStats.numberOfTriples();
	}

	/**
	 * Every triple counts once for its predicate and once in the total. A triple typing s as a
	 * relation also gives s an entry, possibly 0, so unused relations appear in the map. Adding
	 * (r, hasType, type_relation) to empty stats gives {hasType=1, r=0} and a total of 1.
	 */
	@Override
	public void onTripleAdd(XId s, XId p, XId o) throws Exception {
		increment(this.tripleStats.relationUsageCounts(), p, 1);
		if (p.equals(CDS.INSTANCE.hasType) && o.equals(CDS.INSTANCE.type_relation)) {
			XId relId = s;
			increment(this.tripleStats.relationUsageCounts(), relId, 0);
		}
		this.tripleStats.setNumberOfTriples(this.tripleStats.numberOfTriples() + 1);
	}

	/**
	 * Decrements the predicate count and the total. When the removed triple typed s as a relation,
	 * s's entry is dropped only if its count is zero at that moment. For {hasType=1, r=0},
	 * removing (r, hasType, type_relation) leaves {hasType=0}.
	 */
	@Override
	public void onTripleRemove(XId s, XId p, XId o) throws Exception {
		decrement(this.tripleStats.relationUsageCounts(), p, 1);
		if (p.equals(CDS.INSTANCE.hasType) && o.equals(CDS.INSTANCE.type_relation)) {
			XId relId = s;
			if (this.tripleStats.relationUsageCounts().get(relId) == 0) {
				this.tripleStats.relationUsageCounts().remove(relId);
			}

		}
		this.tripleStats.setNumberOfTriples(this.tripleStats.numberOfTriples() - 1);
	}

	@Override
	public void onPropertyAdd(IProperty property, CBrowserRenderableContent newContent) throws Exception {
		XId p = property.getPropertyKey();
		increment(this.tripleStats.propertyChangeCounts(), p, 1);
	}

	@Override
	public void onPropertyRemove(IProperty property, CBrowserRenderableContent oldContent) throws Exception {
		XId p = property.getPropertyKey();
		decrement(this.tripleStats.propertyChangeCounts(), p, 1);
	}

	/**
	 * A change keeps the property and its key, so the per-key count stays as it is.
	 */
	@Override
	public void onPropertyChange(IProperty property, CBrowserRenderableContent oldContent,
	        CBrowserRenderableContent newContent) throws Exception {
	}

	@Override
	public boolean ensureIsComputed(IndexManager.IIndexProgress indexProgress) {
		return this.indexState.ensureIsComputed(indexProgress);
	}

	@Override
	public boolean isComputed() {
		return this.indexState.isComputed();
	}

}
