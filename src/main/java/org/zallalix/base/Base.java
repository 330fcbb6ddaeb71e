package org.zallalix.base;

import org.zallalix.base.id.RefAddress;
import org.zallalix.base.id.RefId;
import org.zallalix.base.id.UUID;

/**
 * Factories for ids and addresses.
 */
public class Base {

	protected Base() {
	}

	/**
	 * @param id a letter or '_', then letters, digits, '_', '-' or '.'
	 * @return the id
	 * @throws IllegalArgumentException if the text is not a valid id
	 */
	public static XId toId(String id) {
		return new RefId(id);
	}

	/** @return a new random id */
	public static XId createUniqueId() {
		return new RefId("a" + UUID.uuid(23));
	}

	public static XAddress toAddress(XId repository, XId model, XId object, XId field) {
		return new RefAddress(repository, model, object, field);
	}

	/**
	 * @param address as written by {@link XAddress#toString()}, e.g. "/r/m/-/-"
	 * @return the address
	 * @throws IllegalArgumentException if the text is not an address
	 */
	public static XAddress toAddress(String address) {
		XId[] parts = new XId[4];
		int start = 0;
		for (int i = 0; i < 4; i++) {
			if (start >= address.length() || address.charAt(start) != '/') {
				throw new IllegalArgumentException("Not an address: '" + address + "'");
			}
			int end = address.indexOf('/', start + 1);
			if (end < 0) {
				end = address.length();
			}
			String part = address.substring(start + 1, end);
			parts[i] = part.equals(RefAddress.NONE) ? null : toId(part);
			start = end;
		}
		if (start != address.length()) {
			throw new IllegalArgumentException("Not an address: '" + address + "'");
		}
		return toAddress(parts[0], parts[1], parts[2], parts[3]);
	}

}
