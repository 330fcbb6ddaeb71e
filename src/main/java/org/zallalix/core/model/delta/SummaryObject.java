package org.zallalix.core.model.delta;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.zallalix.base.XId;
import org.zallalix.base.rmof.XReadableField;
import org.zallalix.base.rmof.XReadableObject;
import org.zallalix.base.value.XValue;

/**
 * The changes of one object between two versions: for added and removed objects all fields, for
 * kept (Neutral) objects the added, removed and changed fields.
 */
public class SummaryObject {

	private final ChangeSummaryType type;
	private final Map<XId, SummaryField> fields = new TreeMap<XId, SummaryField>();

	/**
	 * @param oldObject null if the object was added
	 * @param newObject null if the object was removed
	 */
	SummaryObject(XReadableObject oldObject, XReadableObject newObject) {
		this.type = oldObject == null ? ChangeSummaryType.Added : newObject == null ? ChangeSummaryType.Removed
		        : ChangeSummaryType.Neutral;
		if (oldObject != null) {
			for (XId fieldId : oldObject) {
				XValue oldValue = oldObject.getField(fieldId).getValue();
				XReadableField newField = newObject == null ? null : newObject.getField(fieldId);
				if (newField == null) {
					this.fields.put(fieldId, new SummaryField(AtomicChangeType.Remove, oldValue, null));
				} else if (oldValue == null ? newField.getValue() != null : !oldValue.equals(newField.getValue())) {
					this.fields.put(fieldId, new SummaryField(AtomicChangeType.Change, oldValue, newField.getValue()));
				}
			}
		}
		if (newObject != null) {
			for (XId fieldId : newObject) {
				if (oldObject == null || !oldObject.hasField(fieldId)) {
					this.fields.put(fieldId, new SummaryField(AtomicChangeType.Add, null, newObject
					        .getField(fieldId).getValue()));
				}
			}
		}
	}

	public ChangeSummaryType getChangeSummaryType() {
		return this.type;
	}

	/** @return the changed fields, sorted by id */
	public Iterator<Map.Entry<XId, SummaryField>> getChildren() {
		return this.fields.entrySet().iterator();
	}

	/** @return the change of the field, null if it did not change */
	public SummaryField getField(XId fieldId) {
		return this.fields.get(fieldId);
	}

	boolean isEmpty() {
		return this.fields.isEmpty();
	}

}
