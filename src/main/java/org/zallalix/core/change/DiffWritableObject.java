/*
 * Overlays field edits on a base object without touching it: a LinkedHashMap records each touched
 * field as present with a value or as removed, and every read consults that map before the base.
 * DiffField handles hold only an id and look up state on each call. toTransaction compares the
 * final pending state with the base and emits only real differences, so a value set and then set
 * back to the base value yields no change.
 */
package org.zallalix.core.change;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zallalix.base.Base;
import org.zallalix.base.XAddress;
import org.zallalix.base.XId;
import org.zallalix.base.XType;
import org.zallalix.base.change.ChangeType;
import org.zallalix.base.change.XTransaction;
import org.zallalix.base.rmof.XWritableField;
import org.zallalix.base.rmof.XWritableObject;
import org.zallalix.base.value.XValue;

/**
 * Buffers changes to a base object, which stays unchanged. Reads show the base with the changes;
 * {@link #toTransaction()} turns the difference into one transaction.
 */
public class DiffWritableObject implements XWritableObject {

	/** Pending state of a field: present (with value) or removed */
	private static class Pending {
		/**
		 * False marks a removal; the value is then null and unused.
		 */
		final boolean present;
		final XValue value;

		Pending(boolean present, XValue value) {
			this.present = present;
			this.value = value;
		}
	}

	private class DiffField implements XWritableField {

		private final XId fieldId;

		DiffField(XId fieldId) {
			this.fieldId = fieldId;
		}

		@Override
		public XId getId() {
			return this.fieldId;
		}

		@Override
		public XAddress getAddress() {
			return fieldAddress(this.fieldId);
		}

		@Override
		public XValue getValue() {
			// A pending entry wins even over a base value, so a removed field reads as null.
			Pending p = DiffWritableObject.this.pending.get(this.fieldId);
			if (p != null) {
				return p.value;
			}
			XWritableField baseField = DiffWritableObject.this.base.getField(this.fieldId);
			return baseField == null ? null : baseField.getValue();
		}

		@Override
		public boolean setValue(XValue value) {
			// The old value is read first so the result tells whether the visible value changed;
			// setting an equal value returns false but still records a pending entry.
			XValue old = getValue();
			DiffWritableObject.this.pending.put(this.fieldId, new Pending(true, value));
			return value == null ? old != null : !value.equals(old);
		}

		@Override
		public long getRevisionNumber() {
			// Fields absent from the base report the base object's revision number.
			XWritableField baseField = DiffWritableObject.this.base.getField(this.fieldId);
			return baseField == null ? DiffWritableObject.this.base.getRevisionNumber() : baseField
			        .getRevisionNumber();
		}
	}

	private final XWritableObject base;
	/**
	 * Re-putting an existing key keeps its original position, so toTransaction lists changes in
	 * the order fields were first touched.
	 */
	private final Map<XId, Pending> pending = new LinkedHashMap<XId, Pending>();

	public DiffWritableObject(XWritableObject base) {
		this.base = base;
	}

	private XAddress fieldAddress(XId fieldId) {
		XAddress a = this.base.getAddress();
		return Base.toAddress(a.getRepository(), a.getModel(), a.getObject(), fieldId);
	}

	/**
	 * @return the changes since creation: fields added and removed and values set, in the order the
	 *         fields were first changed; empty if there is no difference
	 */
	public XTransaction toTransaction() {
		MemoryTransaction tx = new MemoryTransaction(this.base.getAddress());
		for (Map.Entry<XId, Pending> e : this.pending.entrySet()) {
			XAddress address = fieldAddress(e.getKey());
			XWritableField baseField = this.base.getField(e.getKey());
			Pending p = e.getValue();
			// Removing a field that existed only as pending emits nothing, because the base never
			// had it.
			if (!p.present) {
				if (baseField != null) {
					tx.add(ChangeType.REMOVE, address, null);
				}
				continue;
			}
			XValue baseValue = baseField == null ? null : baseField.getValue();
			// A new field emits ADD, then CHANGE only if it got a non-null value; createField
			// alone yields just ADD.
			if (baseField == null) {
				tx.add(ChangeType.ADD, address, null);
			}
			if (p.value == null ? baseValue != null : !p.value.equals(baseValue)) {
				tx.add(ChangeType.CHANGE, address, p.value);
			}
		}
		return tx;
	}

	@Override
	public XWritableField getField(XId fieldId) {
		return hasField(fieldId) ? new DiffField(fieldId) : null;
	}

	@Override
	public XWritableField createField(XId fieldId) {
		// Creating a field that already exists keeps its pending or base value instead of clearing
		// it.
		if (!hasField(fieldId)) {
			this.pending.put(fieldId, new Pending(true, null));
		}
		return new DiffField(fieldId);
	}

	@Override
	public boolean removeField(XId fieldId) {
		if (!hasField(fieldId)) {
			return false;
		}
		// Removals of base fields are recorded so that reads and iteration hide them.
		this.pending.put(fieldId, new Pending(false, null));
		return true;
	}

	@Override
	public boolean hasField(XId fieldId) {
		Pending p = this.pending.get(fieldId);
		return p == null ? this.base.hasField(fieldId) : p.present;
	}

	@Override
	public boolean isEmpty() {
		return !iterator().hasNext();
	}

	@Override
	public Iterator<XId> iterator() {
		// Base ids come first, then pending ids; the set drops duplicates and hasField filters out
		// removed ones, so new fields follow base fields.
		Set<XId> ids = new LinkedHashSet<XId>();
		for (XId id : this.base) {
			ids.add(id);
		}
		ids.addAll(this.pending.keySet());
		List<XId> present = new ArrayList<XId>();
		for (XId id : ids) {
			if (hasField(id)) {
				present.add(id);
			}
		}
		// Returns an iterator over a copied list, so later edits do not affect an iteration in
		// progress.
		return present.iterator();
	}

	@Override
	public long getRevisionNumber() {
		return this.base.getRevisionNumber();
	}

	@Override
	public XAddress getAddress() {
		return this.base.getAddress();
	}

	@Override
	public XId getId() {
		return this.base.getId();
	}

	@Override
	public XType getType() {
		return XType.XOBJECT;
	}

	@Override
	public String toString() {
		return "diff of " + this.base + " with " + this.pending.keySet();
	}

}
