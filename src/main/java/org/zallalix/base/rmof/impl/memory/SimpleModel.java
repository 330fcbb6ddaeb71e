/*
 * Keeps a model's objects keyed by object id, in insertion order, and builds each new object's
 * address from the model's repository and id. createObject reuses an existing entry, and
 * removeObject drops the entry together with the fields it holds. None of these calls touch the
 * revision number, which only setRevisionNumber sets.
 */
package org.zallalix.base.rmof.impl.memory;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.zallalix.base.Base;
import org.zallalix.base.XAddress;
import org.zallalix.base.XId;
import org.zallalix.base.rmof.XWritableModel;

/**
 * A plain in-memory model. Revision numbers change only through the setters.
 */
public class SimpleModel implements XWritableModel {

	private final XAddress address;
	/**
	 * A LinkedHashMap keeps iteration in creation order, so an id that is removed and then created
	 * again moves to the end.
	 */
	private final Map<XId, SimpleObject> objects = new LinkedHashMap<XId, SimpleObject>();
	private long revisionNumber;

	/** @param address with repository (optional) and model id */
	public SimpleModel(XAddress address) {
		this.address = address;
	}

	@Override
	public XId getId() {
		return this.address.getModel();
	}

	@Override
	public XAddress getAddress() {
		return this.address;
	}

	@Override
	public SimpleObject getObject(XId objectId) {
		return this.objects.get(objectId);
	}

	@Override
	public SimpleObject createObject(XId objectId) {
		SimpleObject object = this.objects.get(objectId);
		if (object == null) {
			// The field part is left null, so repository r, model m and object o give the address
			// "/r/m/o/-".
			object = new SimpleObject(Base.toAddress(this.address.getRepository(), getId(), objectId, null));
			this.objects.put(objectId, object);
		}
		return object;
	}

	@Override
	public boolean removeObject(XId objectId) {
		return this.objects.remove(objectId) != null;
	}

	@Override
	public boolean hasObject(XId objectId) {
		return this.objects.containsKey(objectId);
	}

	@Override
	public Iterator<XId> iterator() {
		return this.objects.keySet().iterator();
	}

	@Override
	public long getRevisionNumber() {
		return this.revisionNumber;
	}

	public void setRevisionNumber(long revisionNumber) {
		this.revisionNumber = revisionNumber;
	}

}
