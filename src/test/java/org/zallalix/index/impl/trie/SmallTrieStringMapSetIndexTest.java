/*
 * Tests FragmentIndex, which maps each string key to a set of values and answers prefix, exact and
 * longest-match lookups. The query helper runs each FragmentQuery twice and asserts the two
 * results agree: once collected as a set, once through the iterator. The test ends by planting the
 * root of a Java-serialized copy into a fresh index, which then answers queries and accepts new
 * keys.
 */
package org.zallalix.index.impl.trie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import de.dalsano.textsearch.fragment.FragmentIndex;
import de.dalsano.textsearch.fragment.FragmentQuery;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.Pair;

public class SmallTrieStringMapSetIndexTest {
	
	private static Set<String> set(String... s) {
		return new HashSet<String>(Arrays.asList(s));
	}
	
	private static Set<String> query(FragmentIndex<String> fi, String fragment, boolean prefix) {
		// With prefix true, keys starting with the fragment match; with false, only the exact key
		// matches.
		Set<String> viaSets = FragmentQuery.create(fi, fragment, prefix).executeToSet();
		assertEquals(viaSets, Iterators.toSet(FragmentQuery.create(fi, fragment, prefix).execute()));
		return viaSets;
	}
	
	@Test
	public void prefixExactAndLongestMatch() throws Exception {
		FragmentIndex<String> fi = new FragmentIndex<String>();
		fi.index("apple", "1");
		fi.index("app", "2");
		fi.index("apricot", "3");
		fi.index("banana", "4");
		// A second value under the same key joins that key's set.
		fi.index("apple", "5");
		fi.index("", "6");
		
		assertEquals(set("1", "2", "3", "5"), query(fi, "ap", true));
		assertEquals(set("1", "2", "5"), query(fi, "app", true));
		assertEquals(set("2"), query(fi, "app", false));
		// No key is exactly "ap", so the exact query finds nothing.
		assertEquals(set(), query(fi, "ap", false));
		assertEquals(set(), query(fi, "apx", true));
		// Keys iterate in lexicographic order, with the empty key first.
		assertEquals(Arrays.asList("", "app", "apple", "apricot", "banana"), Iterators.toList(fi.keyIterator()));
		// The limit stops the iterator after 2 of the 4 values under keys starting with a.
		assertEquals(2, Iterators.count(FragmentQuery.create(fi, "a", true).setMaxResults(2).execute()));
		
		// The first element is the end offset of the longest key matching at the start offset.
		// From 0 in "applesauce" it is apple, ending at 0 + 5 = 5. From 1 in "xappl" it is app,
		// ending at 1 + 3 = 4.
		assertEquals(new Pair<Integer, Set<String>>(5, set("1", "5")), fi.getLongestMatch("applesauce", 0));
		assertEquals(new Pair<Integer, Set<String>>(4, set("2")), fi.getLongestMatch("xappl", 1));
		assertNull(fi.getLongestMatch("apx", 0));
		
		fi.deIndex("apple", "1");
		fi.deIndex("apple", "5");
		// Removing both values drops the key itself.
		assertFalse(fi.containsKey("apple"));
		assertEquals(set("2", "3"), query(fi, "ap", true));
		// With apple gone, no key starts with "appl".
		assertEquals(set(), query(fi, "appl", true));
		
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(fi);
		@SuppressWarnings("unchecked")
		FragmentIndex<String> copy = (FragmentIndex<String>)new ObjectInputStream(new ByteArrayInputStream(
				bytes.toByteArray())).readObject();
		FragmentIndex<String> restored = new FragmentIndex<String>();
		// The deserialized copy's root is moved into a new index, which answers queries from it.
		restored.getInternalIndexState().setRoot(copy.getInternalIndexState().getRoot());
		assertEquals(set("2", "3"), query(restored, "ap", true));
		restored.index("apply", "7");
		// The restored index still takes new keys, so app now matches both 2 and 7.
		assertEquals(set("2", "7"), query(restored, "app", true));
	}
	
}
