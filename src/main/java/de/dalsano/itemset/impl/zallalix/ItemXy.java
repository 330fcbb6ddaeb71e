/*
 * Wraps one writable Zallalix object as an item, reading and writing its attributes through the
 * inherited entity base and ZallalixUtils. create also writes the item type onto the object, while
 * wrap only adapts the object. The reference flag is stored as a value on the object and parsed
 * back as a boolean, and the display string falls back to the id when the content has no string
 * form.
 */
package de.dalsano.itemset.impl.zallalix;

import de.dalsano.cmodel.content.CWritableBrowserRenderableContent;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.cmodel.util.ZallalixUtils;
import de.dalsano.itemset.IItem;

import java.util.Iterator;

import org.zallalix.base.XId;
import org.zallalix.base.rmof.XWritableObject;
import org.zallalix.base.value.XV;
import org.zallalix.base.value.XValue;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Encapsulates a single Zallalix object as an item.
 * 
 */
@SuppressWarnings("restriction")
public class ItemXy extends AbstractContentEntityXy implements IItem, CWritableBrowserRenderableContent {
	
	/**
	 * Unlike wrap, create writes the item type onto the object, so it changes the underlying
	 * Zallalix object.
	 */
	public static ItemXy create(ItemSetXy itemModelXy, XWritableObject o) {
		ItemXy item = wrap(itemModelXy, o);
		item.setType(VocabularyCModel.Type.Item);
		return item;
	}
	
	public static ItemXy wrap(ItemSetXy itemModelXy, XWritableObject o) {
		return new ItemXy(itemModelXy, o);
	}
	
	/**
	 * Private, so instances come only from create or wrap.
	 */
	private ItemXy(ItemSetXy model, XWritableObject object) {
		super(model, object);
	}
	
	@SuppressWarnings("javadoc")
	private static final Logger log = LoggerFactory.getLogger(ItemXy.class);
	
	/**
	 * @return the content length in bytes
	 */
	public long length() {
		// How a missing value converts is left to ZallalixUtils.toLong.
		XValue value = getAttribute(VocabularyCModel.ATTRIBUTE_CONTENT_LENGTH);
		return ZallalixUtils.toLong(value);
	}
	
	protected void setByteValue(XId fieldId, byte[] bytes) {
		// Stores the bytes as a Zallalix value under the given field id.
		setAttribute(fieldId, XV.toValue(bytes));
	}
	
	@Override
	public String toDebugString() {
		StringBuilder b = new StringBuilder();
		b.append("[");
		b.append(getId());
		b.append("]='");
		// TODO ok to use the display string at all times?
		b.append(getDisplayString());
		b.append("'");
		
		Iterator<XId> pIt = attributes();
		while(pIt.hasNext()) {
			XId p = pIt.next();
			b.append("\n* ");
			b.append(p);
			b.append(" = '");
			XValue value = getAttribute(p);
			b.append(value);
			b.append("' (");
			// A missing attribute prints as NULL instead of calling getType on a null value.
			b.append(value == null ? "NULL" : value.getType());
			b.append(")");
		}
		return b.toString();
	}
	
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("[");
		b.append(getId());
		b.append("]='");
		b.append(getDisplayString());
		b.append("'");
		// The REF or SYM marker follows the closing quote with no separator.
		if(isReference()) {
			b.append("REF");
		} else {
			b.append("SYM");
		}
		return b.toString();
	}
	
	public boolean isReference() {
		// Boolean.parseBoolean gives false for null or for any text other than true (ignoring
		// case), so an item without the flag counts as not a reference.
		return Boolean.parseBoolean(ZallalixUtils.getStringProperty(xobject,
		        VocabularyCModel.ATTRIBUTE_VALUE_IS_REFERENCE_VALUE));
	}
	
	@Override
	public void setIsReference(boolean isReference) {
		ZallalixUtils.setFieldValue(xobject,
		        VocabularyCModel.ATTRIBUTE_VALUE_IS_REFERENCE_VALUE,
		        XV.toValue(isReference));
	}
	
	/* display string */
	@Override
	public String getDisplayString() {
		String s = getContent().getContentAsString();
		// When the content has no string form, a warning is logged and the id's text is returned
		// instead.
		if(s != null) {
			return s;
		}
		log.warn("Item id '" + getId() + "' has no string content");
		return getId().toString();
	}
}
