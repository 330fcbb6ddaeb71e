/*
 * Wraps a mutable SimpleModel and turns each effective change to objects, fields and values into a
 * new revision number and an event for the listeners registered for that kind of event. Object and
 * field handles are made afresh on each lookup and share the backing state nodes, so handles
 * compare equal when they point at the same node. Each change first returns early if nothing would
 * change; object and field changes then check that their handle is still attached, take a revision
 * from nextRevision, write the state and its revisions, and only then call fire.
 * executeTransaction puts the model into a collecting mode in which all changes share one revision
 * and their events are gathered, and it fires one transaction event once the transaction has run.
 */
package org.zallalix.core.model.impl.memory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.zallalix.base.XAddress;
import org.zallalix.base.XId;
import org.zallalix.base.XType;
import org.zallalix.base.change.ChangeType;
import org.zallalix.base.change.XEvent;
import org.zallalix.base.change.XFieldEvent;
import org.zallalix.base.change.XModelEvent;
import org.zallalix.base.change.XObjectEvent;
import org.zallalix.base.change.XTransaction;
import org.zallalix.base.change.XTransactionEvent;
import org.zallalix.base.rmof.impl.memory.SimpleModel;
import org.zallalix.base.rmof.impl.memory.SimpleObject;
import org.zallalix.base.rmof.impl.memory.SimpleObject.SimpleField;
import org.zallalix.base.value.XValue;
import org.zallalix.core.change.MemoryEvent;
import org.zallalix.core.change.XFieldEventListener;
import org.zallalix.core.change.XModelEventListener;
import org.zallalix.core.change.XObjectEventListener;
import org.zallalix.core.change.XTransactionEventListener;
import org.zallalix.core.model.XField;
import org.zallalix.core.model.XObject;

/**
 * An event-firing model over a {@link SimpleModel} that holds its state. Changes are made in the
 * name of the actor. Objects and fields obtained from this model keep working on their state after
 * they were removed, but then refuse changes.
 */
public class MemoryModel implements IMemoryModel {

	/**
	 * Handle over one SimpleObject node; reads go straight to the node even after removal, while
	 * changes first call assertInModel.
	 */
	private class MemoryObject implements XObject {

		private final SimpleObject state;

		MemoryObject(SimpleObject state) {
			this.state = state;
		}

		/** @throws IllegalStateException if the object was removed from the model */
		void assertInModel() {
			// Compares nodes by identity, so if the model holds a different node under this id,
			// for example one created after this object was removed, this handle still counts as
			// removed.
			if (MemoryModel.this.state.getObject(getId()) != this.state) {
				throw new IllegalStateException("Object " + getAddress() + " has been removed");
			}
		}

		@Override
		public XId getId() {
			return this.state.getId();
		}

		@Override
		public XAddress getAddress() {
			return this.state.getAddress();
		}

		@Override
		public XType getType() {
			return XType.XOBJECT;
		}

		@Override
		public XField getField(XId fieldId) {
			SimpleField field = this.state.getField(fieldId);
			// Each call makes a new handle; MemoryField.equals compares the wrapped node, so two
			// handles for the same field are equal.
			return field == null ? null : new MemoryField(this, field);
		}

		@Override
		public XField createField(XId fieldId) {
			// Creating a field that exists is a no-op with no revision, no event and no attachment
			// check, so on a removed object it still returns the existing field without throwing.
			if (!this.state.hasField(fieldId)) {
				assertInModel();
				// Taken before the state is written; it also advances the model revision, and
				// inside a transaction every change reuses the same number.
				long rev = nextRevision();
				this.state.createField(fieldId).setRevisionNumber(rev);
				// The object revision follows its latest change, so adding a field at model
				// revision 8 gives both the field and the object revision 8.
				this.state.setRevisionNumber(rev);
				fire(new MemoryEvent.ObjectEvent(ChangeType.ADD, this.state.getField(fieldId).getAddress(),
				        MemoryModel.this.actorId, rev, inTransaction()));
			}
			return getField(fieldId);
		}

		@Override
		public boolean removeField(XId fieldId) {
			if (!this.state.hasField(fieldId)) {
				return false;
			}
			assertInModel();
			long rev = nextRevision();
			// Read before removeField so the event can still name the removed field.
			XAddress address = this.state.getField(fieldId).getAddress();
			this.state.removeField(fieldId);
			// Only the object gets the new revision here, since the field itself is gone.
			this.state.setRevisionNumber(rev);
			fire(new MemoryEvent.ObjectEvent(ChangeType.REMOVE, address, MemoryModel.this.actorId, rev,
			        inTransaction()));
			return true;
		}

		@Override
		public boolean hasField(XId fieldId) {
			return this.state.hasField(fieldId);
		}

		@Override
		public boolean isEmpty() {
			return this.state.isEmpty();
		}

		@Override
		public Iterator<XId> iterator() {
			return this.state.iterator();
		}

		@Override
		public long getRevisionNumber() {
			return this.state.getRevisionNumber();
		}

		@Override
		public boolean equals(Object o) {
			// Two handles are equal exactly when they wrap the same SimpleObject node, which keeps
			// equals consistent with hashCode below.
			return o instanceof MemoryObject && ((MemoryObject) o).state == this.state;
		}

		@Override
		public int hashCode() {
			return this.state.hashCode();
		}

		@Override
		public String toString() {
			return this.state.toString();
		}
	}

	/**
	 * Keeps the handle of its object so setValue can check that both the object and the field are
	 * still in the model.
	 */
	private class MemoryField implements XField {

		private final MemoryObject object;
		private final SimpleField state;

		MemoryField(MemoryObject object, SimpleField state) {
			this.object = object;
			this.state = state;
		}

		@Override
		public XId getId() {
			return this.state.getId();
		}

		@Override
		public XAddress getAddress() {
			return this.state.getAddress();
		}

		@Override
		public XValue getValue() {
			return this.state.getValue();
		}

		@Override
		public boolean setValue(XValue value) {
			XValue old = this.state.getValue();
			// Null-safe equality: setting the current value again, including null over null,
			// returns false with no revision and no event, even on a removed field.
			if (value == null ? old == null : value.equals(old)) {
				return false;
			}
			this.object.assertInModel();
			// Same identity check as assertInModel, one level down, so a field that was removed
			// and created again under this id is refused.
			if (this.object.state.getField(getId()) != this.state) {
				throw new IllegalStateException("Field " + getAddress() + " has been removed");
			}
			long rev = nextRevision();
			this.state.setValue(value);
			this.state.setRevisionNumber(rev);
			// The model revision was already raised by nextRevision; for example, at model
			// revision 7 outside a transaction, the model, the object and the field all end at 8.
			this.object.state.setRevisionNumber(rev);
			// The event carries both the old and the new value, so listeners need not have cached
			// the old one.
			fire(new MemoryEvent.FieldEvent(getAddress(), MemoryModel.this.actorId, rev, inTransaction(), old,
			        value));
			return true;
		}

		@Override
		public long getRevisionNumber() {
			return this.state.getRevisionNumber();
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof MemoryField && ((MemoryField) o).state == this.state;
		}

		@Override
		public int hashCode() {
			return this.state.hashCode();
		}

		@Override
		public String toString() {
			return this.state.toString();
		}
	}

	/**
	 * Stamped as the actor on every event this model fires.
	 */
	private final XId actorId;
	private final SimpleModel state;

	/**
	 * One list per kind of event; fire walks a copy of the list, so a listener added during
	 * delivery is not called for the event being delivered.
	 */
	private final List<XModelEventListener> modelListeners = new ArrayList<XModelEventListener>();
	private final List<XObjectEventListener> objectListeners = new ArrayList<XObjectEventListener>();
	private final List<XFieldEventListener> fieldListeners = new ArrayList<XFieldEventListener>();
	private final List<XTransactionEventListener> transactionListeners = new ArrayList<XTransactionEventListener>();

	/** Events of the running transaction, null outside of transactions */
	private List<XEvent> transactionEvents;
	/** Revision of the running transaction, -1 before its first change */
	private long transactionRevision;

	/**
	 * @param actorId in whose name changes are made
	 * @param passwordHash of the actor; not checked by an in-memory model
	 * @param state holds objects, fields and revision numbers; changes go there
	 */
	public MemoryModel(XId actorId, String passwordHash, SimpleModel state) {
		// passwordHash is not stored.
		this.actorId = actorId;
		this.state = state;
	}

	/**
	 * Transaction mode is signalled only by a non-null event list, which executeTransaction sets
	 * and clears.
	 */
	private boolean inTransaction() {
		return this.transactionEvents != null;
	}

	/** @return the revision for the next change: a new one, or the running transaction's */
	private long nextRevision() {
		// Example: the model is at 7 and a transaction starts with transactionRevision -1; the
		// first change raises the model to 8 and records 8, and later changes get 8 again without
		// raising it. Outside a transaction each call raises the model revision by one.
		if (inTransaction() && this.transactionRevision >= 0) {
			return this.transactionRevision;
		}
		long rev = this.state.getRevisionNumber() + 1;
		this.state.setRevisionNumber(rev);
		if (inTransaction()) {
			this.transactionRevision = rev;
		}
		return rev;
	}

	private void fire(XEvent event) {
		// Inside a transaction, events are both collected and delivered at once to the listeners
		// of their kind; the transaction event comes afterwards.
		if (inTransaction()) {
			this.transactionEvents.add(event);
		}
		// Dispatch goes by event kind; anything that is not a model, object or field event is cast
		// to a transaction event.
		if (event instanceof XModelEvent) {
			for (XModelEventListener l : new ArrayList<XModelEventListener>(this.modelListeners)) {
				l.onChangeEvent((XModelEvent) event);
			}
		} else if (event instanceof XObjectEvent) {
			for (XObjectEventListener l : new ArrayList<XObjectEventListener>(this.objectListeners)) {
				l.onChangeEvent((XObjectEvent) event);
			}
		} else if (event instanceof XFieldEvent) {
			for (XFieldEventListener l : new ArrayList<XFieldEventListener>(this.fieldListeners)) {
				l.onChangeEvent((XFieldEvent) event);
			}
		} else {
			for (XTransactionEventListener l : new ArrayList<XTransactionEventListener>(
			        this.transactionListeners)) {
				l.onChangeEvent((XTransactionEvent) event);
			}
		}
	}

	@Override
	public XId getId() {
		return this.state.getId();
	}

	@Override
	public XAddress getAddress() {
		return this.state.getAddress();
	}

	@Override
	public XObject getObject(XId objectId) {
		SimpleObject object = this.state.getObject(objectId);
		return object == null ? null : new MemoryObject(object);
	}

	@Override
	public XObject createObject(XId objectId) {
		// An object that exists already is left untouched, with no revision and no event.
		if (!this.state.hasObject(objectId)) {
			long rev = nextRevision();
			SimpleObject object = this.state.createObject(objectId);
			// nextRevision has already set the model revision; the new object gets the same
			// number.
			object.setRevisionNumber(rev);
			fire(new MemoryEvent.ModelEvent(ChangeType.ADD, object.getAddress(), this.actorId, rev,
			        inTransaction()));
		}
		return getObject(objectId);
	}

	@Override
	public boolean removeObject(XId objectId) {
		// Fetched first because its address is needed for the event after it leaves the model.
		SimpleObject object = this.state.getObject(objectId);
		if (object == null) {
			return false;
		}
		long rev = nextRevision();
		// From here on, handles to this object refuse changes in assertInModel, but they can still
		// read the removed node.
		this.state.removeObject(objectId);
		fire(new MemoryEvent.ModelEvent(ChangeType.REMOVE, object.getAddress(), this.actorId, rev,
		        inTransaction()));
		return true;
	}

	@Override
	public boolean hasObject(XId objectId) {
		return this.state.hasObject(objectId);
	}

	@Override
	public Iterator<XId> iterator() {
		return this.state.iterator();
	}

	@Override
	public long getRevisionNumber() {
		return this.state.getRevisionNumber();
	}

	@Override
	public void addListenerForModelEvents(XModelEventListener listener) {
		this.modelListeners.add(listener);
	}

	@Override
	public void addListenerForObjectEvents(XObjectEventListener listener) {
		this.objectListeners.add(listener);
	}

	@Override
	public void addListenerForFieldEvents(XFieldEventListener listener) {
		this.fieldListeners.add(listener);
	}

	@Override
	public void addListenerForTransactionEvents(XTransactionEventListener listener) {
		this.transactionListeners.add(listener);
	}

	@Override
	public long executeTransaction(XTransaction transaction) {
		// A transaction that calls executeTransaction from inside applyTo fails here.
		if (inTransaction()) {
			throw new IllegalStateException("Transactions cannot be nested");
		}
		this.transactionEvents = new ArrayList<XEvent>();
		this.transactionRevision = -1;
		// A local reference is kept because the finally block clears the field before the events
		// are used.
		List<XEvent> events = this.transactionEvents;
		try {
			transaction.applyTo(this);
		} finally {
			// Resets the mode even when applyTo throws; in that case no transaction event is
			// fired, but the changes already made and their events already delivered remain.
			this.transactionEvents = null;
		}
		// A transaction that changed nothing fires nothing and returns the unchanged revision.
		if (!events.isEmpty()) {
			// At this point the model revision is the one revision that all changes of the
			// transaction shared.
			fire(new MemoryEvent.TransactionEvent(getAddress(), this.actorId, getRevisionNumber(), events));
		}
		return getRevisionNumber();
	}

	@Override
	public String toString() {
		return "MemoryModel " + getAddress() + " rev " + getRevisionNumber();
	}

}
