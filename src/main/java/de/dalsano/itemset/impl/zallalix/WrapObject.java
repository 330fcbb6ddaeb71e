/*
 * Adapts a writable object for attribute access and for exporting its changes as a transaction.
 * Without a wrap model, the object is wrapped in a DiffWritableObject that records edits, and
 * toTransaction comes from it. With a model, the object is used as given and the transaction comes
 * from the model. Every other object method delegates to the inner object.
 */
package de.dalsano.itemset.impl.zallalix;

import de.dalsano.cmodel.fact.IHasAttributes;

import java.util.Iterator;

import org.zallalix.base.XAddress;
import org.zallalix.base.XId;
import org.zallalix.base.XType;
import org.zallalix.base.change.XTransaction;
import org.zallalix.base.rmof.XWritableField;
import org.zallalix.base.rmof.XWritableObject;
import org.zallalix.base.value.XValue;
import org.zallalix.core.change.DiffWritableObject;

class WrapObject implements IHasAttributes, XWritableObject, IHasTransaction {
	
	private XWritableObject xo;
	private WrapModel wrapModel;
	
	public WrapObject(WrapModel wrapModel, XWritableObject xo) {
		super();
		
		// The diff wrapper is what later lets toTransaction read back the edits made through this
		// wrapper.
		if (wrapModel == null) {
			this.xo = new DiffWritableObject(xo);
		} else {
			this.wrapModel = wrapModel;
			this.xo = xo;
		}
		
	}
	
	public XValue getAttribute(XId propertyId) {
		XWritableField field = xo.getField(propertyId);
		// An absent field yields null, the same as a field that has no value.
		if (field == null) return null;
		return field.getValue();
	}

	public Iterator<XId> attributes() {
		return xo.iterator();
	}
	
	@Override
	public boolean setAttribute(XId propertyId, XValue propertyValue) {
		// The field is obtained through createField before the value is set; the result is
		// setValue's boolean.
		return xo.createField(propertyId).setValue(propertyValue);
	}
	
	@Override
	public XTransaction toTransaction() {
		if (wrapModel == null) {
			// The cast holds because the constructor always stores a DiffWritableObject when no
			// model was given.
			return ((DiffWritableObject)xo).toTransaction();
		}
		return wrapModel.toTransaction();
	}
	
	/**
	 * equals and hashCode delegate to the wrapped object, so the wrapper hashes and compares as
	 * the object it wraps. Another wrapper is compared by the object it wraps.
	 */
	@Override
	public int hashCode() {
		return xo.hashCode();
	}

	@Override
	public XType getType() {
		return xo.getType();
	}

	@Override
	public XWritableField getField(XId fieldId) {
		return xo.getField(fieldId);
	}

	@Override
	public XAddress getAddress() {
		return xo.getAddress();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof WrapObject) {
			// Another wrapper is unwrapped first, so two wrappers of equal objects compare equal.
			obj = ((WrapObject)obj).xo;
		}
		return xo.equals(obj);
	}

	@Override
	public XId getId() {
		return xo.getId();
	}

	@Override
	public String toString() {
		return xo.toString();
	}

	@Override
	public boolean isEmpty() {
		return xo.isEmpty();
	}

	@Override
	public Iterator<XId> iterator() {
		return xo.iterator();
	}

	@Override
	public XWritableField createField(XId fieldId) {
		return xo.createField(fieldId);
	}

	@Override
	public boolean hasField(XId fieldId) {
		return xo.hasField(fieldId);
	}

	@Override
	public boolean removeField(XId fieldId) {
		return xo.removeField(fieldId);
	}

	@Override
	public long getRevisionNumber() {
		return xo.getRevisionNumber();
	}

}
