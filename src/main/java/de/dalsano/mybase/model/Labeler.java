/*
 * Turns items and typed values into short display strings. Items use their display string cut to
 * 140 characters, or a label derived from their id. Values are rendered directly if scalar;
 * collections are wrapped in braces (sets) or brackets (others), and their elements are listed
 * only when the component type is scalar.
 */
package de.dalsano.mybase.model;

import de.dalsano.itemset.IItem;
import de.dalsano.mybase.model.names.IdManager;
import de.dalsano.texthtml.text.TextTool;

import java.util.Iterator;

import org.zallalix.base.value.ValueType;
import org.zallalix.base.value.XCollectionValue;
import org.zallalix.base.value.XValue;

public class Labeler {

	public static String toLabel(IItem item) {
		String label = item.getDisplayString();
		if (label == null) {
			return IdManager.toLabel(item.getId());
		}
		label = TextTool.toLimitedString(label, 140);
		return label;
	}

	/**
	 * True for scalar types only. Collections, Binary and any type not listed fall to false.
	 */
	public static boolean canBeRenderedAsLabel(ValueType type) {
		switch (type) {
		case Address:
		case Boolean:
		case Double:
		case Id:
		case Integer:
		case Long:
		case Null:
		case String:
			return true;
		case AddressList:
		case AddressSet:
		case AddressSortedSet:
		case BooleanList:
		case DoubleList:
		case IdList:
		case IdSet:
		case IdSortedSet:
		case IntegerList:
		case LongList:
		case StringList:
		case StringSet:
		case Binary:
		default:
			return false;
		}
	}

	public static String toLabel(XValue value) {
		if (value.getType().isCollection()) {
			StringBuilder b = new StringBuilder();
			if (value.getType().isSet()) {
				b.append("{");
			} else {
				b.append("[");
			}
			assert value instanceof XCollectionValue<?>;
			XCollectionValue<?> coll = (XCollectionValue<?>) value;
			if (canBeRenderedAsLabel(coll.getComponentType())) {
				Iterator<?> it = coll.iterator();
				while (it.hasNext()) {
					Object object = it.next();
					// Elements are joined with no separator, so a set holding "a" and "b" renders
					// as "{ab}".
					b.append(object.toString());
				}
			} else {
				// For example, a list whose component type is not scalar renders as "[N/A
				// (type)]", with the collection's own type in place of "type".
				b.append("N/A (" + value.getType() + ")");
			}
			if (value.getType().isSet()) {
				b.append("}");
			} else {
				b.append("]");
			}
			return b.toString();
		} else {
			switch (value.getType()) {
			case Address:
			case Boolean:
			case Double:
			case Id:
			case Integer:
			case Long:
			case String:
				return value.toString();
			// Null gets a fixed marker instead of a value string.
			case Null:
				return "NULL";
			// Collection types are handled by the first branch, so reaching them here throws an
			// AssertionError.
			case AddressList:
			case AddressSet:
			case AddressSortedSet:
			case BooleanList:
			case DoubleList:
			case IdList:
			case IdSet:
			case IdSortedSet:
			case IntegerList:
			case LongList:
			case StringList:
			case StringSet:
				throw new AssertionError();
			// Binary content is never shown, only a fixed placeholder.
			case Binary:
				return "..101010101..";
			default:
				throw new AssertionError();
			}

		}
	}

}
