package org.zallalix.core.model.delta;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.zallalix.base.XId;
import org.zallalix.base.rmof.XReadableModel;
import org.zallalix.base.rmof.XReadableObject;

/**
 * What changed between two versions of a model: the added, removed and changed objects.
 */
public class SummaryModel {

	private final Map<XId, SummaryObject> objects = new TreeMap<XId, SummaryObject>();

	/**
	 * @param oldModel the earlier version, e.g. a snapshot made with XCopyUtils
	 * @param newModel the later version
	 */
	public SummaryModel(XReadableModel oldModel, XReadableModel newModel) {
		for (XId objectId : oldModel) {
			add(objectId, oldModel.getObject(objectId), newModel.getObject(objectId));
		}
		for (XId objectId : newModel) {
			if (!oldModel.hasObject(objectId)) {
				add(objectId, null, newModel.getObject(objectId));
			}
		}
	}

	private void add(XId objectId, XReadableObject oldObject, XReadableObject newObject) {
		SummaryObject so = new SummaryObject(oldObject, newObject);
		if (so.getChangeSummaryType() != ChangeSummaryType.Neutral || !so.isEmpty()) {
			this.objects.put(objectId, so);
		}
	}

	/** @return the changed objects, sorted by id */
	public Iterator<Map.Entry<XId, SummaryObject>> getChildren() {
		return this.objects.entrySet().iterator();
	}

}
