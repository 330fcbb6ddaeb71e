/*
 * Checks several String indexes. Two triple index implementations are queried with null or
 * Wildcard in each position. A POS index and a two-layer POS index are checked, the latter still
 * indexing after Java serialization. A two-layer map-set index with Base and Infd layers is
 * checked, and so is IntegerRangeIndex.split. The helpers turn results into sets of strings such
 * as "a knows b", so comparisons ignore iteration order.
 */
package org.zallalix.index.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.dalsano.cds.CdsIdT;
import de.dalsano.mybase.model.inference.impl.twolayer.TwoLayerMapSetIndex;
import de.dalsano.mybase.model.inference.impl.twolayer.TwoLayer_POS_Index;
import de.dalsano.mybase.model.inference.impl.xy.PIndex_OLD;
import de.dalsano.tupleinf.InfLayerRead;
import de.dalsano.tupleinf.InfLayerWrite;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.zallalix.index.ITripleIndex;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.Constraint;
import org.zallalix.index.query.EqualsConstraint;
import org.zallalix.index.query.ITriple;
import org.zallalix.index.query.Wildcard;

public class IndexImplTest {
	
	private static Set<String> set(String... s) {
		return new HashSet<String>(Arrays.asList(s));
	}
	
	/**
	 * Drains the iterator into "s p o" strings.
	 */
	private static Set<String> str(Iterator<ITriple<String, String, String>> it) {
		Set<String> result = new HashSet<String>();
		while(it.hasNext()) {
			ITriple<String, String, String> t = it.next();
			result.add(t.s() + " " + t.p() + " " + t.o());
		}
		return result;
	}
	
	/**
	 * Wraps a value as an equality constraint for use alongside Wildcard.
	 */
	private static Constraint<String> eq(String s) {
		return new EqualsConstraint<String>(s);
	}
	
	@Test
	public void tripleIndexWildcardInEachPosition() {
		List<ITripleIndex<String, String, String>> indexes = new ArrayList<>();
		indexes.add(new FastSerializableTripleIndex<String, String, String>());
		indexes.add(new FastContainsSerializableTripleIndex<String, String, String>());
		Wildcard<String> any = new Wildcard<String>();
		// Both implementations must give the same answers to the same sequence of calls.
		for(ITripleIndex<String, String, String> idx : indexes) {
			assertTrue(idx.index("a", "knows", "b"));
			assertTrue(idx.index("a", "knows", "c"));
			assertTrue(idx.index("b", "likes", "c"));
			// index returns true for a new triple and false for a duplicate.
			assertFalse(idx.index("a", "knows", "b"));
			
			// A null in any position matches every value there.
			assertEquals(set("a knows b", "a knows c"), str(idx.getTriples("a", "knows", null)));
			assertEquals(set("a knows c"), str(idx.getTriples("a", null, "c")));
			assertEquals(set("a knows c", "b likes c"), str(idx.getTriples(null, null, "c")));
			assertEquals(set("b likes c"), str(idx.getTriples(null, "likes", "c")));
			// The cast picks the String overload over the Constraint overload, and all three
			// triples come back.
			assertEquals(3, str(idx.getTriples((String)null, null, null)).size());
			
			// Wildcard matches any value, and eq restricts its position to one value.
			assertEquals(set("b likes c"), str(idx.getTriples(any, eq("likes"), any)));
			assertEquals(set("a knows b", "a knows c"), str(idx.getTriples(eq("a"), any, any)));
			assertEquals(set("a knows b"), str(idx.getTriples(any, any, eq("b"))));
			assertTrue(idx.contains(any, eq("knows"), eq("c")));
			assertTrue(idx.contains("b", null, null));
			assertTrue(idx.contains("a", "knows", "c"));
			
			// Each subject is listed once, even though a has two triples.
			assertEquals(set("a", "b"), Iterators.toSet(idx.getSubjects_XXX()));
			assertEquals(set("b", "c"), Iterators.toSet(idx.getObjects_SPX("a", "knows")));
			assertEquals(set("knows"), Iterators.toSet(idx.getPredicates_SXO("a", "c")));
			
			// deIndex returns true when it removes the triple and false when the triple is already
			// gone.
			assertTrue(idx.deIndex("a", "knows", "c"));
			assertFalse(idx.deIndex("a", "knows", "c"));
			assertFalse(idx.contains("a", "knows", "c"));
			assertEquals(set("b"), Iterators.toSet(idx.getSubjects_XPO("likes", "c")));
			// Once a knows c is removed, no subject is left for knows c.
			assertFalse(idx.getSubjects_XPO("knows", "c").hasNext());
			assertEquals(set("b likes c"), str(idx.getTriples(null, null, "c")));
		}
	}
	
	@Test
	public void posIndexesAnswerPerSubjectAndObjectAndIndexAfterDeserialization() throws Exception {
		// The CdsIdT is built with an identity function on names.
		PIndex_OLD<String> pIndex = new PIndex_OLD<String>(new CdsIdT<String>(name -> name));
		pIndex.index("a", "knows", "b");
		pIndex.index("c", "knows", "d");
		assertEquals(set("b"), Iterators.toSet(pIndex.getObjects_SPX("a", "knows")));
		assertEquals(set("c"), Iterators.toSet(pIndex.getSubjects_XPO("knows", "d")));
		
		TwoLayer_POS_Index<String> index = new TwoLayer_POS_Index<String>(true, "hasInverse");
		index.index("a", "knows", "b", InfLayerWrite.Base);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Java serialization round-trips the index. The copy then accepts a new triple and lists
		// it together with the one indexed before serialization.
		new ObjectOutputStream(bytes).writeObject(index);
		@SuppressWarnings("unchecked")
		TwoLayer_POS_Index<String> copy = (TwoLayer_POS_Index<String>)new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertTrue(copy.index("c", "knows", "d", InfLayerWrite.Base));
		assertEquals(set("a knows b", "c knows d"), str(copy.getTriples((String)null, null, null, InfLayerRead.Base)));
	}
	
	@Test
	public void mapSetIndexDeIndexDropsKeyWithItsLastEntry() {
		TwoLayerMapSetIndex<String, String> idx = TwoLayerMapSetIndex.createWithSmallEntrySets();
		// A new pair in the Infd layer returns true.
		assertTrue(idx.index("k", "x", InfLayerWrite.Infd));
		// moving the pair to the base removes the infd's last entry: combined view unchanged
		assertFalse(idx.index("k", "x", InfLayerWrite.Base));
		// Because the moved pair was Infd's only entry, the key vanishes from that layer.
		assertFalse(idx.containsKey("k", InfLayerRead.Infd));
		assertTrue(idx.isEmpty(InfLayerRead.Infd));
		
		assertTrue(idx.index("k", "y", InfLayerWrite.Infd));
		// The Both view is the union of the base x and the Infd y.
		assertEquals(set("x", "y"), idx.lookup("k", InfLayerRead.Both).toSet());
		// Returns each key whose set contains y.
		assertEquals(Arrays.asList("k"), Iterators.toList(idx.query_Xb_project_X(eq("y"), InfLayerRead.Both)));
		assertTrue(idx.deIndex("k", "y", InfLayerWrite.Infd));
		assertFalse(idx.deIndex("k", "y", InfLayerWrite.Infd));
		
		assertTrue(idx.deIndex("k", "x", InfLayerWrite.Base));
		assertFalse(idx.containsKey("k", InfLayerRead.Base));
		// Removing the last base entry drops the key altogether, so lookup gives null instead of
		// an empty set.
		assertNull(idx.lookup("k", InfLayerRead.Both));
		assertTrue(idx.isEmpty(InfLayerRead.Both));
		assertEquals(0, idx.size(InfLayerRead.Both));
	}
	
	@Test
	public void splitGroupsRunsOfSeparatorsAndTokens() {
		IntegerRangeIndex separators = new IntegerRangeIndex();
		// Each call adds an inclusive character range. The range '.' to '/' covers both adjacent
		// characters, which is why "/." appears as one separator run.
		separators.index(' ', ' ');
		separators.index('.', '/');
		separators.index('-', '-');
		final List<String> runs = new ArrayList<String>();
		final String s = "ab--c d/.\uD83D\uDE00";
		// split walks the text and reports alternating token and separator runs in order, grouping
		// adjacent separators into one run, then calls onDone once. The surrogate pair at the end
		// is reported as one token.
		IntegerRangeIndex.split(s, 0, s.length(), separators, new IntegerRangeIndex.ISplitHandler() {
			
			@Override
			public void onToken(int start, int end) {
				runs.add("t:" + s.substring(start, end));
			}
			
			@Override
			public void onSeparator(int start, int end) {
				runs.add("s:" + s.substring(start, end));
			}
			
			@Override
			public void onDone() {
				runs.add("done");
			}
		});
		assertEquals(Arrays.asList("t:ab", "s:--", "t:c", "s: ", "t:d", "s:/.", "t:\uD83D\uDE00", "done"), runs);
	}
	
}
