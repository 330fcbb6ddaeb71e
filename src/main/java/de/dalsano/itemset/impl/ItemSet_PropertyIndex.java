/*
 * Keeps two lookups over an item set's properties. One is keyed by source entity and then property
 * key and returns one property; the other maps a property key to all properties with that key.
 * onPropertyAdd and onPropertyRemove update both, and content changes are ignored since neither
 * key depends on content. Every query first calls ensureIsComputed, which asks the IndexState
 * obtained from the IndexManager at construction to make sure the index is built, so a read may
 * trigger computation.
 */
package de.dalsano.itemset.impl;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.index.IItemSetManagedIndex;
import de.dalsano.itemset.index.IItemSetPropertyIndex;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.itemset.index.IndexManager.IIndexProgress;
import de.dalsano.itemset.index.IndexState;

import java.io.Serializable;
import java.util.Iterator;

import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.index.impl.MapMapIndex;
import org.zallalix.index.impl.SerializableMapSetIndex;
import org.zallalix.index.iterator.ITransformer;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.EqualsConstraint;
import org.zallalix.index.query.KeyKeyEntryTuple;
import org.zallalix.index.query.Wildcard;

/**
 * Indexes properties by source entity and by property key.
 * 
 * 
 */
public class ItemSet_PropertyIndex implements 
		Serializable, IItemSetManagedIndex, IItemSetPropertyIndex
{

	/**
	 * Lookup by (entity, property key) pair used by properties_sp and properties_sX. It is also
	 * the map that size counts.
	 */
	private final MapMapIndex<XId, XId, IProperty> entityId_propertyKey2property;

	private final XId id;

	private final IndexState indexState;

	private final SerializableMapSetIndex<XId, IProperty> propertyKey2properties;

	public ItemSet_PropertyIndex(XId itemSetId, IndexManager indexManager) {
		// Appends a fixed suffix to the item set id, so each item set's property index gets its
		// own id.
		this.id = Base.toId(itemSetId+"-internalPropIndex"); 
		// The returned IndexState is the one ensureIsComputed and isComputed consult.
		this.indexState = indexManager.register(this, this.id, "Internal Property-Index");
		this.propertyKey2properties = SerializableMapSetIndex.createWithFastEntrySets();
		this.entityId_propertyKey2property = new MapMapIndex<XId, XId, IProperty>();
	}

	@Override
    public void clear() {
	    this.propertyKey2properties.clear();
	    this.entityId_propertyKey2property.clear();
    }
	
	@Override
    public String getStats() {
		// The first figure counts distinct property keys, and the second counts (entity, key)
		// entries by walking every one, so its cost grows with index size.
		ensureIsComputed(null);
	    return "propertyKey2properties="+this.propertyKey2properties.keySet().size()
	    		+" entityId_propertyKey2property="+Iterators.count(this.entityId_propertyKey2property.entryIterator());
    }
	
	@Override
	public XId getId() {
		return this.id;
	}

	public boolean isEmpty() {
		ensureIsComputed(null);
		return this.propertyKey2properties.isEmpty() && this.entityId_propertyKey2property.isEmpty();
	}
	
	public Iterator<IProperty> properties_all() {
		ensureIsComputed(null);
		return this.propertyKey2properties.values();
	}

	public Iterator<IProperty> properties_sp(XId s, XId p) {
		ensureIsComputed(null);
		final IProperty prop = this.entityId_propertyKey2property.lookup(s, p);
		// Wraps the single lookup result for the (s, p) pair as an iterator.
		return Iterators.forOne(prop);
	}

	public Iterator<IProperty> properties_sX(XId s) {
		ensureIsComputed(null);
		// Fixes the entity to s and leaves the key as a wildcard, then keeps only each tuple's
		// property, yielding every property whose source entity is s.
		final Iterator<KeyKeyEntryTuple<XId,XId,IProperty>> it = this.entityId_propertyKey2property
				.tupleIterator(new EqualsConstraint<XId>(s), new Wildcard<XId>());
		return Iterators.transform(it, new ITransformer<KeyKeyEntryTuple<XId,XId,IProperty>, IProperty>() {
			@Override
			public IProperty transform(KeyKeyEntryTuple<XId, XId, IProperty> tuple) {
				return tuple.getEntry();
			}
		});
	}

	public Iterator<IProperty> properties_Xp(XId p) {
		ensureIsComputed(null);
		// Returns the set stored for key p from the key-to-properties map, without touching the
		// entity map.
		return this.propertyKey2properties.valueIterator(p);
	}
	
	@Override
	public int size() {
		ensureIsComputed(null);
		// Counts by iterating the entity map, so size is linear in the number of (entity, key)
		// pairs.
		return Iterators.count(this.entityId_propertyKey2property.entryIterator());
	}
	
	@Override
	public void onPropertyAdd(IProperty prop, CBrowserRenderableContent newContent) throws Exception {
	    // Both maps are filled from the same entity and key, so onPropertyRemove must see the same
	    // values on the property or the two maps drift apart.
	    this.entityId_propertyKey2property.index(prop.getSourceEntityId(), prop.getPropertyKey(), prop);
	    this.propertyKey2properties.index(prop.getPropertyKey(), prop);
    }

	@Override
	public void onPropertyRemove(IProperty prop, CBrowserRenderableContent oldContent) throws Exception {
	    // The entity map removes by entity and key alone, dropping whatever is stored for that
	    // pair. The key map removes only this exact property.
	    this.entityId_propertyKey2property.deIndex(prop.getSourceEntityId(), prop.getPropertyKey());
	    this.propertyKey2properties.deIndex(prop.getPropertyKey(), prop);
    }

	/**
	 * Neither map is keyed on content, so a content change leaves both lookups valid.
	 */
	@Override
    public void onPropertyChange(IProperty property,
            CBrowserRenderableContent oldContent,
            CBrowserRenderableContent newContent) throws Exception {
		// ignore
    }

	@Override
    public boolean ensureIsComputed(IIndexProgress indexProgress) {
	    return this.indexState.ensureIsComputed(indexProgress);
    }
	
	@Override
	public boolean isComputed() {
		return this.indexState.isComputed();
	}

	
}
