package de.dalsano.cmodel.util;

import java.nio.charset.StandardCharsets;

import org.zallalix.base.XId;
import org.zallalix.index.query.ITriple;

/**
 * Byte keys for facts.
 */
public class CUtils {

	/**
	 * @return a key for the pair (s, p), e.g. for a property with source s and key p. Equal pairs
	 *         give arrays of equal content, not the same array.
	 */
	public static byte[] combine(XId s, XId p) {
		return (s + " " + p).getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * @return the key of the subject and predicate of the triple, as {@link #combine(XId, XId)}
	 */
	public static byte[] getTripleId(ITriple<XId, XId, XId> triple) {
		return combine(triple.s(), triple.p());
	}

}
