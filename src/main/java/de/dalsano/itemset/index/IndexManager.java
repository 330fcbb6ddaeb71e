package de.dalsano.itemset.index;

import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.HandlerRegistration;

import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.event.ItemEvent;
import de.dalsano.itemset.event.PropertyEvent;
import de.dalsano.itemset.event.StatementEvent;
import de.dalsano.itemset.impl.ItemSetListeners;

import java.util.ArrayList;
import java.util.List;

import org.zallalix.base.XId;
import org.zallalix.core.model.delta.AtomicChangeType;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Keeps the registered indexes up to date: it listens to the item, property and statement events
 * of its item set and passes each on to the indexes of the matching kind that are computed and
 * updating. A statement event also reaches the triple indexes as its triple. An index that is
 * not updating misses the change and is marked dirty; {@link #reCompute(IIndexProgress)} or its
 * next read computes it again.
 */
public class IndexManager {

	/** Is told when an index is computed */
	public interface IIndexProgress {

		void reportStart(IndexState indexState);

		void reportDone(IndexState indexState);

	}

	private static final Logger log = LoggerFactory.getLogger(IndexManager.class);

	/**
	 * For an item set that is created later and set with {@link #setItemSet(IItemSet)}.
	 */
	public static IndexManager createWithoutItemSet(String label) {
		return new IndexManager(label, null);
	}

	private final String label;

	private IItemSet itemSet;

	private final List<HandlerRegistration> registrations = new ArrayList<HandlerRegistration>();

	/** In order of registration */
	private final List<IndexState> states = new ArrayList<IndexState>();

	/**
	 * @param itemSet may be null
	 */
	public IndexManager(String label, IItemSet itemSet) {
		this.label = label;
		if (itemSet != null) {
			setItemSet(itemSet);
		}
	}

	/**
	 * Listens to the events of the given item set from now on, instead of the previous one.
	 */
	public void setItemSet(IItemSet itemSet) {
		for (HandlerRegistration registration : this.registrations) {
			registration.removeHandler();
		}
		this.registrations.clear();
		this.itemSet = itemSet;
		EventBus eventBus = itemSet.getEventBus();
		this.registrations.add(ItemSetListeners.addItemListener(eventBus, new ItemEvent.ItemEventHandler() {
			@Override
			public void onItemEvent(ItemEvent event) {
				for (IndexState state : statesToUpdate(IItemSetItemIndex.class)) {
					try {
						((IItemSetItemIndex) state.getIndex()).onItemChange(event.getItemId(), event.getOldContent(),
						        event.getNewContent());
					} catch (Exception e) {
						failed(state, event, e);
					}
				}
			}
		}));
		this.registrations.add(ItemSetListeners.addPropertyListener(eventBus, new PropertyEvent.PropertyEventHandler() {
			@Override
			public void onPropertyEvent(PropertyEvent event) {
				for (IndexState state : statesToUpdate(IItemSetPropertyIndex.class)) {
					IItemSetPropertyIndex index = (IItemSetPropertyIndex) state.getIndex();
					try {
						switch (event.getChangeType()) {
						case Add:
							index.onPropertyAdd(event.getProperty(), event.getNewContent());
							break;
						case Remove:
							index.onPropertyRemove(event.getProperty(), event.getOldContent());
							break;
						case Change:
							index.onPropertyChange(event.getProperty(), event.getOldContent(), event.getNewContent());
							break;
						}
					} catch (Exception e) {
						failed(state, event, e);
					}
				}
			}
		}));
		this.registrations.add(ItemSetListeners.addStatementListener(eventBus, new StatementEvent.StatementEventHandler() {
			@Override
			public void onStatementEvent(StatementEvent event) {
				AtomicChangeType changeType = event.getChangeType();
				for (IndexState state : statesToUpdate(IItemSetStatementIndex.class, IItemSetTripleIndex.class)) {
					try {
						if (changeType != AtomicChangeType.Change) {
							onStatement(state.getIndex(), event.getStatement(), changeType == AtomicChangeType.Add);
						} else if (state.getIndex() instanceof IItemSetStatementIndex) {
							((IItemSetStatementIndex) state.getIndex()).onStatementChange(event.getStatement());
						}
					} catch (Exception e) {
						failed(state, event, e);
					}
				}
			}
		}));
	}

	/**
	 * Passes an added or removed statement to a statement index, and its triple to a triple index.
	 */
	static void onStatement(IItemSetManagedIndex index, IStatement statement, boolean add) throws Exception {
		if (index instanceof IItemSetStatementIndex) {
			IItemSetStatementIndex statementIndex = (IItemSetStatementIndex) index;
			if (add) {
				statementIndex.onStatementAdd(statement);
			} else {
				statementIndex.onStatementRemove(statement);
			}
		}
		if (index instanceof IItemSetTripleIndex) {
			IItemSetTripleIndex tripleIndex = (IItemSetTripleIndex) index;
			XId s = statement.getTriple().s();
			XId p = statement.getTriple().p();
			XId o = statement.getTriple().o();
			if (add) {
				tripleIndex.onTripleAdd(s, p, o);
			} else {
				tripleIndex.onTripleRemove(s, p, o);
			}
		}
	}

	/**
	 * @return the states of the indexes of the given kinds that are computed and updating; the
	 *         ones that are not updating are marked dirty, as they miss this change
	 */
	private List<IndexState> statesToUpdate(Class<?>... kinds) {
		List<IndexState> result = new ArrayList<IndexState>();
		for (IndexState state : new ArrayList<IndexState>(this.states)) {
			if (!isOfKind(state.getIndex(), kinds)) {
				continue;
			}
			if (!state.isUpdating()) {
				state.markAsDirty();
			} else if (state.isComputed()) {
				result.add(state);
			}
		}
		return result;
	}

	private static boolean isOfKind(IItemSetManagedIndex index, Class<?>[] kinds) {
		for (Class<?> kind : kinds) {
			if (kind.isInstance(index)) {
				return true;
			}
		}
		return false;
	}

	private void failed(IndexState state, Object event, Exception e) {
		log.warn(this.label + ": index '" + state.getLabel() + "' failed on " + event
		        + ", marked as dirty", e);
		state.markAsDirty();
	}

	IItemSet getItemSet() {
		return this.itemSet;
	}

	/**
	 * @return the state of the index, which is neither computed nor updating
	 */
	public IndexState register(IItemSetManagedIndex index, XId id, String label) {
		IndexState state = new IndexState(this, index, id, label);
		this.states.add(state);
		return state;
	}

	/**
	 * @throws IllegalArgumentException if the index is not registered here
	 */
	public IndexState getIndexState(IItemSetManagedIndex index) {
		for (IndexState state : this.states) {
			if (state.getIndex() == index) {
				return state;
			}
		}
		throw new IllegalArgumentException("Index " + index.getId() + " is not registered at " + this.label);
	}

	/**
	 * Clears all indexes and marks them as computed, for an item set that is or is about to be
	 * empty.
	 */
	public void clearAndMarkAsComputed() {
		for (IndexState state : this.states) {
			state.getIndex().clear();
			state.markAsComputed();
		}
	}

	/**
	 * Starts or stops passing changes to all indexes. Stopping marks them as dirty.
	 */
	public void setUpdating(boolean updating) {
		for (IndexState state : this.states) {
			state.setUpdating(updating);
		}
	}

	/**
	 * Starts or stops passing changes to one index. Stopping marks it as dirty.
	 */
	public void setUpdating(IItemSetManagedIndex index, boolean updating) {
		getIndexState(index).setUpdating(updating);
	}

	public void markAsDirty() {
		for (IndexState state : this.states) {
			state.markAsDirty();
		}
	}

	/**
	 * Computes every index that is not computed, in order of registration. All of them are
	 * cleared before the first is replayed, as indexes may share a store (the name index and the
	 * item content index share one text index).
	 *
	 * @param indexProgress may be null
	 */
	public void reCompute(IIndexProgress indexProgress) {
		List<IndexState> states = new ArrayList<IndexState>(this.states);
		for (IndexState state : states) {
			if (!state.isComputed() && !(state.getIndex() instanceof IRecomputableState)) {
				state.getIndex().clear();
			}
		}
		for (IndexState state : states) {
			state.ensureIsComputed(indexProgress, false);
		}
	}

	@Override
	public String toString() {
		return this.label + " " + this.states;
	}

}
