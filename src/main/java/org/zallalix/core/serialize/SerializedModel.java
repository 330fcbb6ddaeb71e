package org.zallalix.core.serialize;

import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.base.rmof.XReadableField;
import org.zallalix.base.rmof.XReadableModel;
import org.zallalix.base.rmof.XReadableObject;
import org.zallalix.base.rmof.impl.memory.SimpleModel;
import org.zallalix.base.rmof.impl.memory.SimpleObject;
import org.zallalix.base.rmof.impl.memory.SimpleObject.SimpleField;
import org.zallalix.core.model.XModel;
import org.zallalix.core.model.impl.memory.MemoryModel;

/**
 * Writes a whole model as a tree and reads it back:
 * 
 * <pre>
 * &lt;xmodel repository="r" id="m" rev="7"&gt;
 *   &lt;xobject id="o" rev="5"&gt;
 *     &lt;xfield id="f" rev="5" type="String"&gt;text&lt;/xfield&gt;
 * </pre>
 * 
 * with values as written by {@link ValueDeSerializer}; "repository" is left out when there is none.
 */
public class SerializedModel {

	private static final String MODEL = "xmodel", OBJECT = "xobject", FIELD = "xfield";
	private static final String ID = "id", REPOSITORY = "repository", REV = "rev";

	public static void serialize(XReadableModel model, ZallalixOut out) {
		out.open(MODEL);
		if (model.getAddress().getRepository() != null) {
			out.attribute(REPOSITORY, model.getAddress().getRepository().toString());
		}
		out.attribute(ID, model.getId().toString());
		out.attribute(REV, String.valueOf(model.getRevisionNumber()));
		for (XId objectId : model) {
			XReadableObject object = model.getObject(objectId);
			out.open(OBJECT);
			out.attribute(ID, objectId.toString());
			out.attribute(REV, String.valueOf(object.getRevisionNumber()));
			for (XId fieldId : object) {
				XReadableField field = object.getField(fieldId);
				out.open(FIELD);
				out.attribute(ID, fieldId.toString());
				out.attribute(REV, String.valueOf(field.getRevisionNumber()));
				if (field.getValue() != null) {
					ValueDeSerializer.serialize(field.getValue(), out);
				}
				out.close(FIELD);
			}
			out.close(OBJECT);
		}
		out.close(MODEL);
	}

	/**
	 * @return a new model with the objects, fields, values and revision numbers of the element,
	 *         changed in the name of actorId
	 * @throws IllegalArgumentException if the element is no serialized model
	 */
	public static XModel toModel(XId actorId, String passwordHash, ZallalixElement modelElement) {
		if (!modelElement.getName().equals(MODEL)) {
			throw new IllegalArgumentException("Expected <" + MODEL + "> but found <" + modelElement.getName()
			        + ">");
		}
		String repository = modelElement.getAttribute(REPOSITORY);
		SimpleModel state = new SimpleModel(Base.toAddress(repository == null ? null : Base.toId(repository),
		        id(modelElement), null, null));
		for (ZallalixElement objectElement : modelElement.getChildren()) {
			SimpleObject object = state.createObject(id(objectElement));
			for (ZallalixElement fieldElement : objectElement.getChildren()) {
				SimpleField field = object.createField(id(fieldElement));
				field.setValue(ValueDeSerializer.toValue(fieldElement));
				field.setRevisionNumber(rev(fieldElement));
			}
			object.setRevisionNumber(rev(objectElement));
		}
		state.setRevisionNumber(rev(modelElement));
		return new MemoryModel(actorId, passwordHash, state);
	}

	private static XId id(ZallalixElement e) {
		String id = e.getAttribute(ID);
		if (id == null) {
			throw new IllegalArgumentException("<" + e.getName() + "> without " + ID);
		}
		return Base.toId(id);
	}

	private static long rev(ZallalixElement e) {
		String rev = e.getAttribute(REV);
		return rev == null ? 0 : Long.parseLong(rev);
	}

}
