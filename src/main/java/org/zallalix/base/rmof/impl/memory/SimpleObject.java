/*
 * Stores an object's fields in insertion order, each as a nested SimpleField that holds one
 * nullable value. The object builds each field's address from its own repository, model and id,
 * and a field takes its id from that address. Creating or removing fields and setting values never
 * changes a revision number; callers set those only through the setters. toString prints the
 * address followed by the fields as id=value.
 */
package org.zallalix.base.rmof.impl.memory;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.zallalix.base.Base;
import org.zallalix.base.XAddress;
import org.zallalix.base.XId;
import org.zallalix.base.XType;
import org.zallalix.base.rmof.XWritableField;
import org.zallalix.base.rmof.XWritableObject;
import org.zallalix.base.value.XValue;

/**
 * A plain in-memory object. Revision numbers change only through the setters.
 */
public class SimpleObject implements XWritableObject {

	/** A plain in-memory field. */
	public static class SimpleField implements XWritableField {

		private final XAddress address;
		private XValue value;
		private long revisionNumber;

		public SimpleField(XAddress address) {
			this.address = address;
		}

		@Override
		public XId getId() {
			return this.address.getField();
		}

		@Override
		public XAddress getAddress() {
			return this.address;
		}

		@Override
		public XValue getValue() {
			return this.value;
		}

		@Override
		public boolean setValue(XValue value) {
			// Compares before storing: null over null, or an equal value, reports false. E.g.
			// setting "x" on an empty field returns true, and setting it again returns false. The
			// new value is stored either way.
			boolean changed = value == null ? this.value != null : !value.equals(this.value);
			this.value = value;
			return changed;
		}

		@Override
		public long getRevisionNumber() {
			return this.revisionNumber;
		}

		public void setRevisionNumber(long revisionNumber) {
			this.revisionNumber = revisionNumber;
		}

		@Override
		public String toString() {
			// An empty field prints as e.g. "f=null", because the value is concatenated as it is.
			return getId() + "=" + this.value;
		}
	}

	private final XAddress address;
	/**
	 * Kept in insertion order, so iteration and toString list fields in the order they were first
	 * created.
	 */
	private final Map<XId, SimpleField> fields = new LinkedHashMap<XId, SimpleField>();
	private long revisionNumber;

	/** @param address with model (optional) and object id */
	public SimpleObject(XAddress address) {
		this.address = address;
	}

	@Override
	public XId getId() {
		return this.address.getObject();
	}

	@Override
	public XAddress getAddress() {
		return this.address;
	}

	@Override
	public XType getType() {
		return XType.XOBJECT;
	}

	@Override
	public SimpleField getField(XId fieldId) {
		return this.fields.get(fieldId);
	}

	@Override
	public SimpleField createField(XId fieldId) {
		SimpleField field = this.fields.get(fieldId);
		if (field == null) {
			// Copies repository and model from this object's address, either of which may be null,
			// and adds the field id.
			field = new SimpleField(Base.toAddress(this.address.getRepository(), this.address.getModel(),
			        getId(), fieldId));
			this.fields.put(fieldId, field);
		}
		return field;
	}

	@Override
	public boolean removeField(XId fieldId) {
		return this.fields.remove(fieldId) != null;
	}

	@Override
	public boolean hasField(XId fieldId) {
		return this.fields.containsKey(fieldId);
	}

	@Override
	public boolean isEmpty() {
		return this.fields.isEmpty();
	}

	@Override
	public Iterator<XId> iterator() {
		return this.fields.keySet().iterator();
	}

	@Override
	public long getRevisionNumber() {
		return this.revisionNumber;
	}

	public void setRevisionNumber(long revisionNumber) {
		this.revisionNumber = revisionNumber;
	}

	@Override
	public String toString() {
		return this.address + " " + this.fields.values();
	}

}
