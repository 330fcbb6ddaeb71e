/*
 * Event records sharing one base class with final fields for change type, changed address, actor,
 * revision number and whether the event belongs to a transaction. The model, object and field
 * subclasses add their marker interfaces; FieldEvent also keeps both values and derives its change
 * type from them. TransactionEvent bundles the events of one transaction under a single
 * TRANSACTION event.
 */
package org.zallalix.core.change;

import java.util.Collections;
import java.util.List;

import org.zallalix.base.XAddress;
import org.zallalix.base.XId;
import org.zallalix.base.change.ChangeType;
import org.zallalix.base.change.XEvent;
import org.zallalix.base.change.XFieldEvent;
import org.zallalix.base.change.XModelEvent;
import org.zallalix.base.change.XObjectEvent;
import org.zallalix.base.change.XTransactionEvent;
import org.zallalix.base.value.XValue;

/**
 * The events of an in-memory model; one subclass per event kind.
 */
public abstract class MemoryEvent implements XEvent {

	public static class ModelEvent extends MemoryEvent implements XModelEvent {

		public ModelEvent(ChangeType type, XAddress object, XId actor, long rev, boolean inTransaction) {
			super(type, object, actor, rev, inTransaction);
		}
	}

	public static class ObjectEvent extends MemoryEvent implements XObjectEvent {

		public ObjectEvent(ChangeType type, XAddress field, XId actor, long rev, boolean inTransaction) {
			super(type, field, actor, rev, inTransaction);
		}
	}

	public static class FieldEvent extends MemoryEvent implements XFieldEvent {

		private final XValue oldValue, newValue;

		public FieldEvent(XAddress field, XId actor, long rev, boolean inTransaction, XValue oldValue,
		        XValue newValue) {
			// ADD when there was no old value, REMOVE when there is no new value, else CHANGE; the
			// old value is tested first, so old and new both null also gives ADD.
			super(oldValue == null ? ChangeType.ADD : newValue == null ? ChangeType.REMOVE
			        : ChangeType.CHANGE, field, actor, rev, inTransaction);
			this.oldValue = oldValue;
			this.newValue = newValue;
		}

		@Override
		public XValue getOldValue() {
			return this.oldValue;
		}

		@Override
		public XValue getNewValue() {
			return this.newValue;
		}

		@Override
		public String toString() {
			return super.toString() + " " + this.oldValue + " -> " + this.newValue;
		}
	}

	public static class TransactionEvent extends MemoryEvent implements XTransactionEvent {

		private final List<XEvent> events;

		public TransactionEvent(XAddress model, XId actor, long rev, List<XEvent> events) {
			// The wrapping transaction event itself is never marked inTransaction.
			super(ChangeType.TRANSACTION, model, actor, rev, false);
			// The list is wrapped as a read-only view of the passed list, not copied.
			this.events = Collections.unmodifiableList(events);
		}

		@Override
		public List<XEvent> getEvents() {
			return this.events;
		}

		@Override
		public String toString() {
			return super.toString() + " " + this.events;
		}
	}

	private final ChangeType type;
	private final XAddress changedEntity;
	private final XId actor;
	private final long rev;
	private final boolean inTransaction;

	/**
	 * Package-private, so only classes in this package, such as the nested kinds, can extend it.
	 */
	MemoryEvent(ChangeType type, XAddress changedEntity, XId actor, long rev, boolean inTransaction) {
		this.type = type;
		this.changedEntity = changedEntity;
		this.actor = actor;
		this.rev = rev;
		this.inTransaction = inTransaction;
	}

	@Override
	public ChangeType getChangeType() {
		return this.type;
	}

	@Override
	public XAddress getChangedEntity() {
		return this.changedEntity;
	}

	@Override
	public XId getActor() {
		return this.actor;
	}

	@Override
	public long getRevisionNumber() {
		return this.rev;
	}

	@Override
	public boolean inTransaction() {
		return this.inTransaction;
	}

	/**
	 * Returns the object part of the changed address, e.g. the owning object of a field event's
	 * field address.
	 */
	public XId getObjectId() {
		return this.changedEntity.getObject();
	}

	public XId getFieldId() {
		return this.changedEntity.getField();
	}

	@Override
	public String toString() {
		return this.type + " " + this.changedEntity + " rev " + this.rev + (this.inTransaction ? " (tx)" : "");
	}

}
