package org.zallalix.core;

import org.zallalix.base.XId;
import org.zallalix.base.rmof.XReadableField;
import org.zallalix.base.rmof.XReadableModel;
import org.zallalix.base.rmof.XReadableObject;
import org.zallalix.base.rmof.XWritableField;
import org.zallalix.base.rmof.XWritableObject;
import org.zallalix.base.rmof.impl.memory.SimpleModel;
import org.zallalix.base.rmof.impl.memory.SimpleObject;
import org.zallalix.base.rmof.impl.memory.SimpleObject.SimpleField;

/**
 * Copies data between models, objects and fields.
 */
public class XCopyUtils {

	/** Creates every field of from in to and copies its value; other fields of to stay. */
	public static void copyData(XReadableObject from, XWritableObject to) {
		for (XId fieldId : from) {
			copyData(from.getField(fieldId), to.createField(fieldId));
		}
	}

	public static void copyData(XReadableField from, XWritableField to) {
		to.setValue(from.getValue());
	}

	/** Copies all objects, fields, values and revision numbers. */
	public static void copyDataAndRevisions(XReadableModel from, SimpleModel to) {
		for (XId objectId : from) {
			XReadableObject fromObject = from.getObject(objectId);
			SimpleObject toObject = to.createObject(objectId);
			for (XId fieldId : fromObject) {
				XReadableField fromField = fromObject.getField(fieldId);
				SimpleField toField = toObject.createField(fieldId);
				toField.setValue(fromField.getValue());
				toField.setRevisionNumber(fromField.getRevisionNumber());
			}
			toObject.setRevisionNumber(fromObject.getRevisionNumber());
		}
		to.setRevisionNumber(from.getRevisionNumber());
	}

}
