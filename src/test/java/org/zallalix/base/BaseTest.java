/*
 * Exercises id and address parsing, the XidCodec that turns any text into a valid id, and the
 * immutable collection values. For those values, every add or remove returns a new value and
 * leaves the receiver as it was.
 */
package org.zallalix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;
import org.zallalix.base.id.XidCodec;
import org.zallalix.base.value.XIdListValue;
import org.zallalix.base.value.XIdSetValue;
import org.zallalix.base.value.XIdSortedSetValue;
import org.zallalix.base.value.XV;
import org.zallalix.base.value.impl.memory.MemoryIdListValue;
import org.zallalix.base.value.impl.memory.MemoryIdSetValue;

public class BaseTest {

	private static final XId A = Base.toId("a"), B = Base.toId("b"), C = Base.toId("c");

	@Test
	public void idsRoundTripAndInvalidTextIsRejected() {
		XId unique = Base.createUniqueId();
		// An id read back from its own text is equal to the original.
		assertEquals(unique, Base.toId(unique.toString()));
		assertNotEquals(unique, Base.createUniqueId());
		assertEquals("test-repo", Base.toId("test-repo").toString());
		// An address with only a model and an object id round-trips through text, and its
		// repository stays null after parsing.
		XAddress address = Base.toAddress(null, Base.toId("m"), A, null);
		assertEquals(address, Base.toAddress(address.toString()));
		assertEquals(null, Base.toAddress(address.toString()).getRepository());
		// Each entry, empty text and null included, must make toId throw IllegalArgumentException;
		// fail is reached only if it returns.
		for (String invalid : new String[] { "", "a b", "1a", "-a", "Müller", "a/b", null }) {
			try {
				Base.toId(invalid);
				fail(invalid);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void xidCodecMakesDistinctValidIdsFromAnyText() {
		// Encoding is deterministic and its result passes toId. Characters outside the id alphabet
		// are written as underscore-wrapped hex codes, so a space becomes _20_ and ü becomes _fc_.
		XId id = XidCodec.encodeAsXId("Hans Müller's 1st page", 100);
		assertEquals(id, XidCodec.encodeAsXId("Hans Müller's 1st page", 100));
		assertEquals(id, Base.toId(id.toString()));
		assertTrue(id.toString().startsWith("Hans_20_M_fc_ller"));
		// A literal underscore is kept distinct from an escaped space.
		assertNotEquals(XidCodec.encodeAsXId("a b", 100), XidCodec.encodeAsXId("a_b", 100));
		// A leading digit is not valid in an id, so the 1 is escaped as _31_ while 23 stays as it
		// is.
		assertEquals("_31_23", XidCodec.encode("123", 80));
		char[] text = new char[200];
		Arrays.fill(text, 'ö');
		String longText = new String(text);
		// Two hundred escaped characters would far exceed 100, so the result is cut. The extra x
		// still changes the id, which shows the cut result depends on the whole text.
		XId cut = XidCodec.encodeAsXId(longText, 100);
		assertTrue(cut.toString().length() <= 100);
		assertNotEquals(cut, XidCodec.encodeAsXId(longText + "x", 100));
	}

	@Test
	public void collectionValuesAreImmutable() {
		XIdSetValue set = new MemoryIdSetValue(Arrays.asList(A));
		// Adding A again leaves the size at 2, and set itself still holds one id.
		XIdSetValue set2 = set.add(B).add(A);
		assertEquals(1, set.size());
		assertEquals(2, set2.size());
		assertEquals(set2, new MemoryIdSetValue(Arrays.asList(B, A)));
		// Equality goes by content, so removing B again yields a value equal to the original.
		assertEquals(set, set2.remove(B));

		XIdListValue list = new MemoryIdListValue(Arrays.asList(A, B));
		XIdListValue list2 = list.remove(0).add(0, C);
		assertEquals(Arrays.asList(A, B), Arrays.asList(list.get(0), list.get(1)));
		assertEquals(Arrays.asList(C, B), Arrays.asList(list2.get(0), list2.get(1)));
		assertFalse(list.equals(list2));

		// The sorted set orders its ids, so adding C then A prints as [a, c].
		XIdSortedSetValue sorted = XV.toIdSortedSetValue(Arrays.asList(C, A));
		XIdSortedSetValue sorted2 = sorted.add(B);
		assertEquals("[a, c]", sorted.toString());
		assertEquals("[a, b, c]", sorted2.toString());
	}

}
