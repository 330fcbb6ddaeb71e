package de.dalsano.mybase.model.names;

import org.zallalix.base.XId;
import org.zallalix.base.id.XidCodec;

/**
 * Turns names into ids and ids into labels.
 */
public class IdManager {

	private static final int MAX_ID_LENGTH = 80;

	/**
	 * @return the canonical form of the name as an id of at most {@link #MAX_ID_LENGTH} characters
	 */
	public static XId normalizeTruncateAndEncodeToId(CanonicalName name, boolean caseMatters) {
		return XidCodec.encodeAsXId(name.getCanonical(caseMatters), MAX_ID_LENGTH);
	}

	/**
	 * An id can not be decoded to the name it came from: "_ad_" may be an encoded character or
	 * plain id text.
	 *
	 * @return the label of an entity that has no content: its id
	 */
	public static String toLabel(XId id) {
		return id.toString();
	}

}
