/*
 * Renames XIds throughout a model according to a map from old to new IDs. The model and object
 * walks first collect the current child IDs into a set, so the loop never walks the live iterator
 * while children are removed and created. A child whose ID is a key is replaced by a new child
 * under the mapped ID, with its data copied over. Renaming then continues into it, so object,
 * field, address and ID values are rewritten in one pass. The address overload returns null when
 * nothing matched, and callers use that to leave a value untouched.
 */
package de.dalsano.itemset.impl.zallalix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zallalix.base.Base;
import org.zallalix.base.XAddress;
import org.zallalix.base.XId;
import org.zallalix.base.value.XAddressListValue;
import org.zallalix.base.value.XAddressSetValue;
import org.zallalix.base.value.XAddressSortedSetValue;
import org.zallalix.base.value.XIdListValue;
import org.zallalix.base.value.XIdSetValue;
import org.zallalix.base.value.XIdSortedSetValue;
import org.zallalix.base.value.XV;
import org.zallalix.base.value.XValue;
import org.zallalix.core.XCopyUtils;
import org.zallalix.core.model.XField;
import org.zallalix.core.model.XModel;
import org.zallalix.core.model.XObject;
import org.zallalix.index.iterator.Iterators;

/**
 * Utilities to rename IDs in models, objects, fields and their values
 * 
 * 
 */
public class RenameUtils {
	
	public static void renameIds(XModel xm, Map<XId,XId> rename) {
		// Snapshot of the object IDs taken before any object is removed or created below.
		Set<XId> oIds = Iterators.toSet(xm.iterator());
		for(XId oId : oIds) {
			if(rename.containsKey(oId)) {
				// The old object is fetched before removal so its fields can be copied into the
				// object created under the new ID.
				XObject xoOld = xm.getObject(oId);
				xm.removeObject(oId);
				XObject xoNew = xm.createObject(rename.get(oId));
				XCopyUtils.copyData(xoOld, xoNew);
				// The copy still carries the old field IDs and values, so the new object is
				// renamed after copying.
				renameIds(xoNew, rename);
			} else {
				// Objects whose own ID stays are still descended into, because their fields or
				// values may need renaming.
				renameIds(xm.getObject(oId), rename);
			}
		}
	}
	
	public static void renameIds(XObject xo, Map<XId,XId> rename) {
		// Same replace-copy-recurse scheme as for objects, one level down.
		Set<XId> fIds = Iterators.toSet(xo.iterator());
		for(XId fId : fIds) {
			if(rename.containsKey(fId)) {
				XField xfOld = xo.getField(fId);
				xo.removeField(fId);
				XField xfNew = xo.createField(rename.get(fId));
				XCopyUtils.copyData(xfOld, xfNew);
				renameIds(xfNew, rename);
			} else {
				renameIds(xo.getField(fId), rename);
			}
		}
	}
	
	/**
	 * Maps each of the four address parts separately. For example, with {o1 -> o2}, an address
	 * with model m1, object o1 and field f1 becomes m1, o2, f1, and the repository part is kept as
	 * is.
	 */
	public static XAddress renameIds(XAddress xa, Map<XId,XId> rename) {
		XId rId = rename.get(xa.getRepository());
		XId mId = rename.get(xa.getModel());
		XId oId = rename.get(xa.getObject());
		XId fId = rename.get(xa.getField());
		// Null means no part matched, so callers skip the write.
		if(rId == null && mId == null && oId == null && fId == null) {
			return null;
		}
		// Parts without a mapping keep their original ID.
		if(rId == null) rId = xa.getRepository();
		if(mId == null) mId = xa.getModel();
		if(oId == null) oId = xa.getObject();
		if(fId == null) fId = xa.getField();
		return Base.toAddress(rId, mId, oId, fId);
	}
	
	/**
	 * Only the address and ID value types below are rewritten, and the field is written only if at
	 * least one element changed. A field without a value is left as it is.
	 */
	public static void renameIds(XField xf, Map<XId,XId> rename) {
		XValue xv = xf.getValue();
		if(xv == null) {
			return;
		}
		switch(xv.getType()) {
		case Address:
			XAddress xa = (XAddress) xv;
			XAddress xaNew = renameIds(xa, rename);
			if(xaNew != null) xf.setValue(xaNew);
			break;
		case AddressList:
			XAddressListValue valueOld = (XAddressListValue) xv;
			XAddressListValue valueNew = valueOld;
			boolean change = false;
			// A renamed element is removed and re-added at the same index, so order is kept. With
			// [a,b,c] and b renamed, remove(1) gives [a,c] and add(1,b') gives [a,b',c].
			for(int i = 0; i < valueOld.size(); i++) {
				xa = valueOld.get(i);
				xaNew = renameIds(xa, rename);
				if(xaNew != null) {
					change = true;
					valueNew = valueNew.remove(i);
					valueNew = valueNew.add(i, xaNew);
				}
			}
			if(change) {
				xf.setValue(valueNew);
			}
			break;
		case AddressSet:
			XAddressSetValue valueOld2 = (XAddressSetValue) xv;
			XAddressSetValue valueNew2 = valueOld2;
			boolean change2 = false;
			for(Iterator<XAddress> iter = valueOld2.iterator(); iter.hasNext();) {
				xa = iter.next();
				xaNew = renameIds(xa, rename);
				if(xaNew != null) {
					change2 = true;
					valueNew2 = valueNew2.remove(xa);
					valueNew2 = valueNew2.add(xaNew);
				}
			}
			if(change2) {
				xf.setValue(valueNew2);
			}
			break;
		case AddressSortedSet:
			XAddressSortedSetValue valueOld3 = (XAddressSortedSetValue) xv;
			// The sorted set is rebuilt from a list of every element, renamed or not, and the new
			// value is built only if something changed.
			List<XAddress> values = new ArrayList<XAddress>();
			boolean change3 = false;
			for(Iterator<XAddress> iter = valueOld3.iterator(); iter.hasNext();) {
				xa = iter.next();
				xaNew = renameIds(xa, rename);
				if(xaNew != null) {
					change3 = true;
					values.add(xaNew);
				} else {
					values.add(xa);
				}
			}
			if(change3) {
				XAddressSortedSetValue valueNew3 = XV.toAddressSortedSetValue(values);
				xf.setValue(valueNew3);
			}
			break;
		case Id:
			// For this type the value itself is the XId, so it is looked up in the map directly.
			if(rename.containsKey(xv)) {
				xf.setValue(rename.get(xv));
			}
			break;
		case IdList:
			XIdListValue valueOldA = (XIdListValue) xv;
			XIdListValue valueNewA = valueOldA;
			boolean changeA = false;
			// Same index-preserving replace as for address lists.
			for(int i = 0; i < valueOldA.size(); i++) {
				XId xid = valueOldA.get(i);
				if(rename.containsKey(xid)) {
					changeA = true;
					valueNewA = valueNewA.remove(i);
					valueNewA = valueNewA.add(i, rename.get(xid));
				}
			}
			if(changeA) {
				xf.setValue(valueNewA);
			}
			break;
		case IdSet:
			XIdSetValue valueOldB = (XIdSetValue) xv;
			XIdSetValue valueNewB = valueOldB;
			boolean changeB = false;
			for(Iterator<XId> iter = valueOldB.iterator(); iter.hasNext();) {
				XId xid = iter.next();
				if(rename.containsKey(xid)) {
					changeB = true;
					// The old ID is removed and the mapped ID added, so set membership follows the
					// map.
					valueNewB = valueNewB.remove(xid);
					valueNewB = valueNewB.add(rename.get(xid));
				}
			}
			if(changeB) {
				xf.setValue(valueNewB);
			}
			break;
		case IdSortedSet:
			XIdSortedSetValue valueOldC = (XIdSortedSetValue) xv;
			List<XId> valuesC = new ArrayList<XId>();
			boolean changeC = false;
			for(Iterator<XId> iter = valueOldC.iterator(); iter.hasNext();) {
				XId xid = iter.next();
				if(rename.containsKey(xid)) {
					changeC = true;
					valuesC.add(rename.get(xid));
				} else {
					valuesC.add(xid);
				}
			}
			if(changeC) {
				XIdSortedSetValue valueNewC = XV.toIdSortedSetValue(valuesC);
				xf.setValue(valueNewC);
			}
			break;
		// Other value types hold no IDs to rewrite.
		default:
			// nothing to do
			break;
					
		}
	}
	
}
