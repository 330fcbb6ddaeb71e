package de.dalsano.itemset.index;

import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.IStatement;

import java.util.Iterator;

import org.zallalix.base.XId;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * The state of one index registered at an {@link IndexManager}: whether it is computed (holds
 * the current data) and whether it is updating (receives changes as they happen). A new state is
 * neither.
 * <p>
 * Indexes delegate their ensureIsComputed here, so computing never calls the index's
 * ensureIsComputed back; it clears the index and replays the item set into its callbacks. Only an
 * {@link IRecomputableState} index, which recomputes itself, is asked to do so; if it hands the
 * call back here, the item set is replayed into it.
 */
public class IndexState {

	private static final Logger log = LoggerFactory.getLogger(IndexState.class);

	private final IndexManager indexManager;
	private final IItemSetManagedIndex index;
	private final XId id;
	private final String label;

	private boolean computed = false;
	private boolean updating = false;
	/** True while the item set is replayed into the index */
	private boolean computing = false;
	/** True while an {@link IRecomputableState} index is asked to recompute itself */
	private boolean delegating = false;

	IndexState(IndexManager indexManager, IItemSetManagedIndex index, XId id, String label) {
		this.indexManager = indexManager;
		this.index = index;
		this.id = id;
		this.label = label;
	}

	IItemSetManagedIndex getIndex() {
		return this.index;
	}

	public String getLabel() {
		return this.label;
	}

	public boolean isComputed() {
		return this.computed;
	}

	public boolean isUpdating() {
		return this.updating;
	}

	public void markAsComputed() {
		this.computed = true;
	}

	public void markAsDirty() {
		this.computed = false;
	}

	/**
	 * Stopping the updates marks the index as dirty, since it misses the changes from now on.
	 */
	void setUpdating(boolean updating) {
		if (!updating) {
			markAsDirty();
		}
		this.updating = updating;
	}

	/**
	 * Checks the flags; null means "any".
	 *
	 * @return true
	 * @throws IllegalStateException if a flag differs
	 */
	public boolean assertIs_computed_updating(Boolean computed, Boolean updating) {
		if ((computed != null && computed != this.computed) || (updating != null && updating != this.updating)) {
			throw new IllegalStateException("Index '" + this.label + "' (" + this.id + ") is computed="
			        + this.computed + " updating=" + this.updating + ", expected computed=" + computed
			        + " updating=" + updating);
		}
		return true;
	}

	/**
	 * Computes the index unless it is computed: it is cleared and the item set is replayed into
	 * its callbacks.
	 *
	 * @param indexProgress may be null
	 * @return true if a computation ran
	 */
	public boolean ensureIsComputed(IndexManager.IIndexProgress indexProgress) {
		return ensureIsComputed(indexProgress, true);
	}

	/**
	 * @param clearFirst false when the caller has already cleared the index, e.g. because several
	 *            indexes share one store and must all be cleared before any of them is replayed
	 */
	boolean ensureIsComputed(IndexManager.IIndexProgress indexProgress, boolean clearFirst) {
		if (this.index instanceof IRecomputableState && !this.delegating) {
			this.delegating = true;
			try {
				return ((IRecomputableState) this.index).ensureIsComputed(indexProgress);
			} finally {
				this.delegating = false;
			}
		}
		if (this.computed || this.computing) {
			return false;
		}
		this.computing = true;
		try {
			if (indexProgress != null) {
				indexProgress.reportStart(this);
			}
			if (clearFirst) {
				this.index.clear();
			}
			replay(this.indexManager.getItemSet());
			this.computed = true;
			if (indexProgress != null) {
				indexProgress.reportDone(this);
			}
		} catch (Exception e) {
			log.error("Could not compute index '" + this.label + "'", e);
			throw new IllegalStateException("Could not compute index '" + this.label + "'", e);
		} finally {
			this.computing = false;
		}
		return true;
	}

	private void replay(IItemSet itemSet) throws Exception {
		if (itemSet == null) {
			return;
		}
		if (this.index instanceof IItemSetItemIndex) {
			IItemSetItemIndex itemIndex = (IItemSetItemIndex) this.index;
			for (Iterator<IItem> it = itemSet.items(); it.hasNext();) {
				IItem item = it.next();
				itemIndex.onItemChange(item.getId(), null, item.getContent());
			}
		}
		if (this.index instanceof IItemSetPropertyIndex) {
			IItemSetPropertyIndex propertyIndex = (IItemSetPropertyIndex) this.index;
			for (Iterator<IProperty> it = itemSet.properties(); it.hasNext();) {
				IProperty property = it.next();
				propertyIndex.onPropertyAdd(property, property.getContent());
			}
		}
		if (this.index instanceof IItemSetStatementIndex || this.index instanceof IItemSetTripleIndex) {
			for (Iterator<IStatement> it = itemSet.statements(); it.hasNext();) {
				IndexManager.onStatement(this.index, it.next(), true);
			}
		}
	}

	@Override
	public String toString() {
		return this.label + " (" + this.id + ") computed=" + this.computed + " updating=" + this.updating;
	}

}
