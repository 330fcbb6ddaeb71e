package org.zallalix.core.change;

import java.util.ArrayList;
import java.util.List;

import org.zallalix.base.XAddress;
import org.zallalix.base.XId;
import org.zallalix.base.change.ChangeType;
import org.zallalix.base.change.XTransaction;
import org.zallalix.base.rmof.XWritableModel;
import org.zallalix.base.rmof.XWritableObject;
import org.zallalix.base.value.XValue;

/**
 * A list of changes. An address without field id means an object: ADD creates it, REMOVE removes
 * it. With a field id, ADD creates the field (and its object if needed), REMOVE removes the field
 * and CHANGE sets its value.
 */
public class MemoryTransaction implements XTransaction {

	private static class Change {
		final ChangeType type;
		final XAddress entity;
		final XValue value;

		Change(ChangeType type, XAddress entity, XValue value) {
			this.type = type;
			this.entity = entity;
			this.value = value;
		}
	}

	private final XAddress target;
	private final List<Change> changes = new ArrayList<Change>();

	public MemoryTransaction(XAddress target) {
		this.target = target;
	}

	/**
	 * @param type ADD, REMOVE or CHANGE
	 * @param entity an object or field address
	 * @param value the new value for CHANGE, else null
	 */
	public void add(ChangeType type, XAddress entity, XValue value) {
		assert type != ChangeType.TRANSACTION;
		this.changes.add(new Change(type, entity, value));
	}

	@Override
	public XAddress getTarget() {
		return this.target;
	}

	@Override
	public int size() {
		return this.changes.size();
	}

	@Override
	public void applyTo(XWritableModel model) {
		for (Change c : this.changes) {
			XId objectId = c.entity.getObject();
			XId fieldId = c.entity.getField();
			if (fieldId == null) {
				if (c.type == ChangeType.REMOVE) {
					model.removeObject(objectId);
				} else {
					model.createObject(objectId);
				}
			} else if (c.type == ChangeType.REMOVE) {
				XWritableObject xo = model.getObject(objectId);
				if (xo != null) {
					xo.removeField(fieldId);
				}
			} else {
				XWritableObject xo = model.createObject(objectId);
				if (c.type == ChangeType.CHANGE) {
					xo.createField(fieldId).setValue(c.value);
				} else {
					xo.createField(fieldId);
				}
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("transaction on " + this.target);
		for (Change c : this.changes) {
			b.append("\n ").append(c.type).append(' ').append(c.entity).append(' ').append(c.value);
		}
		return b.toString();
	}

}
