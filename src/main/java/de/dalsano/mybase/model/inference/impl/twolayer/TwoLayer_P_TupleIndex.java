package de.dalsano.mybase.model.inference.impl.twolayer;

import de.dalsano.tupleinf.InfLayerRead;
import de.dalsano.tupleinf.InfLayerWrite;

import java.io.Serializable;
import java.util.Iterator;

import org.zallalix.index.Factory;
import org.zallalix.index.IEntrySet;
import org.zallalix.index.query.Constraint;
import org.zallalix.index.query.KeyEntryTuple;
import org.zallalix.index.query.Wildcard;

/**
 * Tuple index (object -> subjects) for one distinct predicate.
 * 
 * @param <T>
 *            the generic type used for all IDs
 */
public class TwoLayer_P_TupleIndex<T extends Serializable> extends
		TwoLayerMapSetIndex<T, T> {
	
	/**
	 * Matches any key or entry
	 */
	static final Wildcard ANY = new Wildcard();
	private final boolean concurrent;
	
	private final T p;
	private boolean isComputed_base;
	private boolean isComputed_infd;
	
	/**
	 * @param p
	 *            the predicate in which context this object is used
	 * @param entrySetFactory
	 *            the factory for {@link IEntrySet}s used in the index.
	 */
	public TwoLayer_P_TupleIndex(T p, boolean concurrent,
	        Factory<IEntrySet<T>> entrySetFactory) {
		super(entrySetFactory);
		this.p = p;
		this.concurrent = concurrent;
		// A new index starts as computed in both layers. In this class only markAsDirty changes
		// the flags, and only to false.
		isComputed_base = true;
		isComputed_infd = true;
	}
	
	/**
	 * @return the predicate that this object is unambiguously mapped to
	 */
	public T getP() {
		return this.p;
	}
	
	/**
	 * @param infLayer
	 * @return all {@link KeyEntryTuple}s of the requested infLayer's.
	 */
	public Iterator<? extends KeyEntryTuple<T, T>> tuples(InfLayerRead infLayer) {
		return super.tupleIterator(ANY, ANY, infLayer);
	}
	
	/**
	 * @return false, if {@link #markAsDirty(InfLayerWrite)} was called for the
	 *         given layer (for Both: for any layer)
	 */
	public boolean isComputed(InfLayerRead infLayer) {
		
		switch(infLayer) {
		case Base:
			return this.isComputed_base;
		case Infd:
			return this.isComputed_infd;
		// Both counts as computed only if neither layer is dirty.
		case Both:
			return this.isComputed_base && this.isComputed_infd;
		}
		// Reached only if a new constant is added to InfLayerRead.
		throw new AssertionError();
	}
	
	/**
	 * Does nothing if the given layer is not computed.
	 * 
	 * @param object
	 *            the object for which to remove the entry for the given subject
	 * @param subject
	 * @param infLayer
	 * @return true if this call caused changes to this object
	 */
	@Override
	public boolean deIndex(T object, T subject, InfLayerWrite infLayer) {
		// TODO !? cleanup if 'is hollow now'
		
		if(!isComputed(infLayer.asReadAccess())) {
			// A dirty layer is left untouched and reported as unchanged, so
			// TwoLayer_POS_Index.deIndex does not propagate invalidation for it.
			return false;
		}
		
		return super.deIndex(object, subject, infLayer);
	}
	
	/**
	 * Does nothing if the given layer is not computed.
	 * 
	 * @param object
	 *            the object for which all entries are removed
	 * @param infLayer
	 * 
	 * @return true if this call caused changes to this index
	 */
	@Override
	public boolean deIndex(T object, InfLayerWrite infLayer) {
		// The same rule applies as in the single-subject deIndex: a dirty layer is left untouched
		// and the call reports no change.
		if(!isComputed(infLayer.asReadAccess())) {
			return false;
		}
		
		return super.deIndex(object, infLayer);
	}
	
	/**
	 * Invalidates the sub-index for the given layer.
	 * 
	 * @param infLayer
	 *            the given layer.
	 */
	public void markAsDirty(InfLayerWrite infLayer) {
		switch(infLayer) {
		case Base:
			this.isComputed_base = false;
			break;
		case Infd:
			this.isComputed_infd = false;
			break;
		default:
			// Only Base and Infd can be marked; any other value fails here.
			throw new AssertionError();
		}
	}
	
}
