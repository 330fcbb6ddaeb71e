/*
 * Exercises the MyBases helpers and the services of a test knowledge base: related-item rendering
 * with inferred rows, name lookup and ambiguity, the SPARQL mirror, autocomplete search and
 * filters, triple statistics, relation helpers, schema migration and progress output. Before each
 * test, setUp creates a fresh base with two named items joined by two statements, and every test
 * builds on that pair. Some tests force a full index rebuild with markAsDirty followed by
 * reCompute, to check that derived indexes survive it.
 */
package de.dalsano.mybase.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.api.MyBaseImpl;
import de.dalsano.mybase.model.api.SesameWrapper;
import de.dalsano.mybase.model.api.render.RenderRel;
import de.dalsano.mybase.model.api.render.RenderTarget;
import de.dalsano.mybase.model.content.UriFormatter;
import de.dalsano.mybase.model.io.SchemaMigration_v100_v112;
import de.dalsano.mybase.model.names.AmbiguousNameException;
import de.dalsano.mybase.model.names.CanonicalName;
import de.dalsano.mybase.model.search.BucketTextIndex;
import de.dalsano.mybase.model.search.SearchEngines;
import de.dalsano.textsearch.Match;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.openrdf.query.BindingSet;
import org.openrdf.query.MalformedQueryException;
import org.openrdf.query.TupleQueryResult;
import org.zallalix.base.XId;
import org.zallalix.base.value.XV;
import org.zallalix.core.XX;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.KeyKeyEntryTuple;
import org.zallalix.log.api.LoggerFactory;

/**
 * A knowledge base as the program creates it (MyBaseImpl.createForTest), with "Apple pie" hasPart
 * "Cake" and "Cake" hasSimilar "Apple pie" stated.
 */
public class MyBasesTest {

	/**
	 * One change record is shared by every write in the class.
	 */
	private final IChangeData cd = ChangeDatas.createWithCreationDate_Now("test", "MyBasesTest");
	private IMyBase myBase;
	private IItemSet set;
	private IItem pie, cake;

	@Before
	public void setUp() {
		this.myBase = MyBaseImpl.createForTest(new IoProgressReporter());
		this.set = this.myBase.itemSet();
		this.pie = MyBases.createNameItem(this.myBase, "Apple pie", this.cd);
		this.cake = MyBases.createNameItem(this.myBase, "Cake", this.cd);
		ItemSets.addRelated(this.set, this.pie.getId(), CDS.INSTANCE.hasPart, this.cake.getId(), this.cd);
		ItemSets.addRelated(this.set, this.cake.getId(), CDS.INSTANCE.hasSimilar, this.pie.getId(), this.cd);
	}

	/** ">rel:targets" or "<rel:targets"; "~" marks what is only inferred */
	private List<String> rows(XId relationId) {
		List<String> rows = new ArrayList<String>();
		// Lists the relation rows around pie; a null relation id gives every relation, while a
		// given id gives only that relation.
		for (RenderRel r : MyBases.getRelatedItems(this.myBase, this.pie, null).toRenderRelatedItems(this.myBase,
		        relationId).getRels()) {
			StringBuilder b = new StringBuilder((r.isInverse() ? "<" : ">") + r.id + (r.infd ? "~" : "") + ":");
			for (RenderTarget t : r.targets) {
				b.append(ItemSets.getContent(this.set, t.id)).append(t.infd ? "~" : "");
			}
			rows.add(b.toString());
		}
		return rows;
	}

	@Test
	public void relatedItemsShowForwardAndInverseRowsWithStatedAndInferredTargets() {
		// Only pie hasPart cake and cake hasSimilar pie are stated; the forward hasSimilar row and
		// the inverse isPartOf row are expected to be inferred, and the stated rows come without a
		// tilde.
		assertEquals(Arrays.asList(">cds-hasPart:Cake", ">cds-hasSimilar~:Cake~", "<cds-hasSimilar:Cake",
		        "<cds-isPartOf~:Cake~"), rows(null));
		// Filtering by hasSimilar keeps both its directions.
		assertEquals(Arrays.asList(">cds-hasSimilar~:Cake~", "<cds-hasSimilar:Cake"), rows(CDS.INSTANCE.hasSimilar));
	}

	@Test
	public void namesAreFoundIgnoringCaseAndSeparatorsAndAmbiguityIsReported() {
		XId pieId = this.pie.getId();
		assertEquals(Collections.singleton(pieId), MyBases.getItemIdsByName(this.myBase, "Apple pie"));
		// Upper case and a hyphen still find Apple pie, but one word of the name alone does not.
		assertEquals(Collections.singleton(pieId), MyBases.getItemIdsByName(this.myBase, "APPLE-PIE"));
		assertTrue(MyBases.getItemIdsByName(this.myBase, "Apple").isEmpty());
		assertEquals(pieId, MyBases.getItemIdByName(this.myBase, "apple pie"));
		// For a name that exists, getOrCreateNameItem returns the existing item instead of a new
		// one.
		assertEquals(pieId, MyBases.getOrCreateNameItem(this.myBase, "apple pie", this.cd).getId());
		// a full rebuild keeps names, though the name index shares its text index with the content index
		this.myBase.indexManager().markAsDirty();
		this.myBase.indexManager().reCompute(null);
		assertEquals(Collections.singleton(pieId), MyBases.getItemIdsByName(this.myBase, "Apple pie"));
		// A name added after the rebuild is found too, so the rebuilt index still takes updates.
		IItem fresh = MyBases.getOrCreateNameItem(this.myBase, "Fresh name", this.cd);
		assertEquals(Collections.singleton(fresh.getId()), MyBases.getItemIdsByName(this.myBase, "fresh name"));

		MyBases.createNameItem(this.myBase, "Twin", this.cd);
		MyBases.createNameItem(this.myBase, "Twin", this.cd);
		// Two items named Twin make the get-or-create call throw, and the exception carries the
		// requested name.
		AmbiguousNameException e = assertThrows(AmbiguousNameException.class,
		        () -> MyBases.getOrCreateNameItem(this.myBase, "Twin", this.cd));
		assertEquals("Twin", e.getName().getName());
		// one exact match among loose ones wins
		IItem exact = MyBases.createNameItem(this.myBase, "twin", this.cd);
		assertEquals(exact.getId(), MyBases.getOrCreateNameItem(this.myBase, "twin", this.cd).getId());
		// two exact matches stay ambiguous beside one loose match
		assertThrows(IllegalStateException.class, () -> this.myBase.nameIndex().searchSingleItemIdByName(
		        CanonicalName.create("Twin"), this.myBase.contentResolver()));

		// A domain-like name is typed as URI, while Mr.Smith, also dotted, is a WikiName.
		assertEquals(CanonicalName.NameType.URI, CanonicalName.create("example.com").getType());
		assertEquals(CanonicalName.NameType.WikiName, CanonicalName.create("Mr.Smith").getType());
	}

	@Test
	public void sparqlAnswersFromTheMirroredStatements() throws Exception {
		// The SPARQL view is reached by casting to MyBaseImpl; the statements stated in setUp are
		// expected to be mirrored there.
		SesameWrapper sesame = ((MyBaseImpl) this.myBase).getSesameWrapper();
		// Only the one hasPart statement matches, so exactly one row is expected.
		TupleQueryResult result = sesame.query("SELECT ?s ?o WHERE { ?s <" + sesame.toUri(CDS.INSTANCE.hasPart) + "> ?o }");
		BindingSet row = result.next();
		assertEquals(this.pie.getId(), SesameWrapper.toXId(row.getValue("s").stringValue()));
		assertEquals(this.cake.getId(), SesameWrapper.toXId(row.getValue("o").stringValue()));
		assertFalse(result.hasNext());
		result.close();
		// An unfinished query is rejected rather than answered.
		assertThrows(MalformedQueryException.class, () -> sesame.query("SELECT ?s WHERE { ?s"));
	}

	@Test
	public void searchRanksPrefixMatchFirstAndFiltersByKind() {
		IItem pineapple = MyBases.createNameItem(this.myBase, "Pineapple", this.cd);
		List<XId> found = new ArrayList<XId>();
		// Autocomplete for apple with a limit of 10 and the two remaining arguments null.
		for (Match<XId> m : this.myBase.searchEngine().searchItemsAutocomplete("apple", 10, null, null)) {
			found.add(m.getValue());
		}
		// Apple pie, where apple starts the text, ranks before Pineapple, where it sits inside a
		// word.
		assertEquals(Arrays.asList(this.pie.getId(), pineapple.getId()), found);

		XId color = XX.toId("color");
		// A literal property lets the filters tell relations such as hasPart apart from properties
		// such as color.
		this.pie.setProperty(color, XV.toValue("red"), this.cd);
		assertTrue(SearchEngines.toFilter(this.myBase.tripleStats(), SearchEngines.ResultFilter.relation)
		        .matches(CDS.INSTANCE.hasPart));
		assertFalse(SearchEngines.toFilter(this.myBase.tripleStats(), SearchEngines.ResultFilter.relation)
		        .matches(color));
		assertTrue(SearchEngines.toFilter(this.myBase.tripleStats(), SearchEngines.ResultFilter.property)
		        .matches(color));

		// exact matching holds across several buckets as in one
		BucketTextIndex<String> buckets = new BucketTextIndex<String>("a", "b");
		// Pineapple is indexed under value p in bucket b only; a query over both buckets finds it
		// when the third argument is true and finds nothing when it is false.
		buckets.updateIndex(null, "Pineapple", "p", "b");
		assertEquals(Collections.singleton("p"), buckets.createQuery("apple", null, true, "a", "b").executeToSet());
		assertTrue(buckets.createQuery("apple", null, false, "a", "b").executeToSet().isEmpty());
	}

	@Test
	public void tripleStatsCountEachTripleOnceAfterARecompute() {
		// A forced recompute must not double the counts, since the base holds exactly the two
		// stated triples.
		this.myBase.indexManager().markAsDirty();
		this.myBase.indexManager().reCompute(null);
		assertEquals(2, this.myBase.tripleStats().numberOfTriples());
	}

	@Test
	public void graphHelpersFollowInversesSuperRelationsAndTypes() {
		XId ingredient = XX.toId("hasIngredient"), pieId = this.pie.getId(), cakeId = this.cake.getId();
		// hasPart has isPartOf as its single inverse, while hasSimilar yields null.
		assertEquals(CDS.INSTANCE.isPartOf, MyBases.getSingleInverse(this.myBase, CDS.INSTANCE.hasPart));
		assertNull(MyBases.getSingleInverse(this.myBase, CDS.INSTANCE.hasSimilar));

		// Makes hasIngredient a subtype of hasPart, then states pie hasIngredient cake.
		ItemSets.addRelated(this.set, ingredient, CDS.INSTANCE.hasSuperType, CDS.INSTANCE.hasPart, this.cd);
		ItemSets.addRelated(this.set, pieId, ingredient, cakeId, this.cd);
		// Expected: the triple with the super relation, then its inverse, in that order.
		assertEquals(Arrays.asList(new KeyKeyEntryTuple<XId, XId, XId>(pieId, CDS.INSTANCE.hasPart, cakeId),
		        new KeyKeyEntryTuple<XId, XId, XId>(cakeId, CDS.INSTANCE.isPartOf, pieId)),
		        Iterators.toList(MyBases.getSuperAndInverseTriples(pieId, ingredient, cakeId, this.myBase)));
		// The hasPart triple counts as contained through its stated subtype hasIngredient, while
		// the hasIngredient triple, which has no subtype, does not.
		assertTrue(MyBases.containsSubTypeTriple(this.myBase, new KeyKeyEntryTuple<XId, XId, XId>(pieId,
		        CDS.INSTANCE.hasPart, cakeId), this.myBase.tripleIndex()));
		assertFalse(MyBases.containsSubTypeTriple(this.myBase, new KeyKeyEntryTuple<XId, XId, XId>(pieId,
		        ingredient, cakeId), this.myBase.tripleIndex()));

		IItem dessert = MyBases.createNameItem(this.myBase, "Dessert", this.cd);
		dessert.setProperty(XX.toId("color"), XV.toValue("red"), this.cd);
		ItemSets.addRelated(this.set, pieId, CDS.INSTANCE.hasType, dessert.getId(), this.cd);
		// With the flag true, pie gets color from its type Dessert; with false, pie has no
		// properties of its own.
		assertEquals(XV.toValue("red"), MyBases.getPropertiesAsMap(this.myBase, pieId, true).get(XX.toId("color")));
		assertTrue(MyBases.getPropertiesAsMap(this.myBase, pieId, false).isEmpty());

		// A known namespace shortens a URI to prefix:local; with no prefixes, the part after # is
		// kept.
		assertEquals("foaf:knows", UriFormatter.toShortAndRelevantString("http://xmlns.com/foaf/0.1/knows",
		        Collections.singletonMap("foaf", "http://xmlns.com/foaf/0.1/"), true));
		assertEquals("b", UriFormatter.toShortAndRelevantString("http://x.org/a#b", Collections.emptyMap(), true));
	}

	@Test
	public void schemaMigrationReplacesTheOldRelationTypeAndDropsOldLinkItems() {
		// Sets up the old relation-type item, an item named wikilink that is also used as a
		// relation, and a relation typed with the old type.
		XId oldType = XX.toId("cds-rel-type_relation"), wikilink = XX.toId("wikilink"), rel = XX.toId("rel");
		this.set.getOrCreateAndAddItem(oldType, this.cd);
		this.set.getOrCreateAndAddItem(wikilink, this.cd);
		ItemSets.addRelated(this.set, rel, CDS.INSTANCE.hasType, oldType, this.cd);
		ItemSets.addRelated(this.set, this.pie.getId(), wikilink, this.cake.getId(), this.cd);
		// Afterwards both old items are gone and rel is retyped to type_relation, leaving three
		// statements: the two from setUp plus rel's new type.
		SchemaMigration_v100_v112.doSchemaMigration(this.set);
		assertNull(this.set.getEntityById(oldType));
		assertNull(this.set.getEntityById(wikilink));
		assertTrue(ItemSets.hasRelated(this.set, rel, CDS.INSTANCE.hasType, CDS.INSTANCE.type_relation));
		assertEquals(3, this.set.statementCount());
	}

	@Test
	public void bootProgressLinesAreEscapedIntoThePage() {
		StringWriter w = new StringWriter();
		// Each progress line becomes a div that starts with a prefix of digits, colons, dots and
		// spaces, followed by the HTML-escaped text.
		new IoProgressReporter(new MyBaseProgressUtils.WriterProgressReporter(w,
		        LoggerFactory.getLogger(MyBasesTest.class))).reportProgress("Loading <b>");
		assertTrue(w.toString(), w.toString().matches("<div class='progress'>[0-9:. ]+Loading &lt;b&gt;</div>\n"));
	}

}
