/*
 * Exercises an ItemSetXy without inference, on its own event bus. Each test gets a new set in
 * which setUp creates items a ("Apple") and b ("Banana") and a hasPart statement from a to b. The
 * tests cover wildcard statement queries, properties and attributes, and deletion that removes
 * statements, triple index entries and properties. They also cover events for global and per-item
 * listeners, direct model writes and XML round trips reaching the index, and an IndexManager that
 * feeds a custom index live and recomputes it after updates were switched off.
 */
package de.dalsano.itemset.impl.zallalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.SimpleEventBus;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.content.Contents;
import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.cmodel.util.ZallalixUtils;
import de.dalsano.itemset.Attributes;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.VocabularyItemSet;
import de.dalsano.itemset.impl.ItemSetListeners;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.itemset.impl.Items;
import de.dalsano.itemset.impl.mem.ItemMem;
import de.dalsano.itemset.impl.mem.ItemSetMem;
import de.dalsano.itemset.index.IItemSetItemIndex;
import de.dalsano.itemset.index.IItemSetTripleIndex;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.itemset.index.IndexState;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.zallalix.base.XId;
import org.zallalix.base.minio.MiniIO;
import org.zallalix.base.rmof.XWritableObject;
import org.zallalix.base.value.XV;
import org.zallalix.core.XX;

/**
 * The item set as the program creates it (ItemSetXy on an event bus), with two items related by
 * a CDS relation.
 */
public class ItemSetXyTest {

	/**
	 * The set posts its events on this bus, so listeners added to it in a test receive them.
	 */
	private final EventBus bus = new SimpleEventBus();
	private final ItemSetXy set = ItemSetXy.createWithoutInference(this.bus);
	private final IChangeData cd = ChangeDatas.createWithCreationDate_Now("test", "ItemSetXyTest");
	/**
	 * c is not created in setUp, and color serves as both property key and attribute key.
	 */
	private final XId a = XX.toId("a"), b = XX.toId("b"), c = XX.toId("c"), key = XX.toId("color");
	private final XId part = CDS.INSTANCE.hasPart;

	@Before
	public void setUp() {
		ItemSets.createItemWithStringContent(this.set, this.a, "Apple", this.cd);
		ItemSets.createItemWithStringContent(this.set, this.b, "Banana", this.cd);
		ItemSets.addRelated(this.set, this.a, this.part, this.b, this.cd);
	}

	private static <T> T single(Set<T> set) {
		// Fails the test unless the set holds exactly one element.
		assertEquals(1, set.size());
		return set.iterator().next();
	}

	@Test
	public void statementsPropertiesAttributesAndDeletingAnItem() {
		IStatement statement = single(this.set.getStatementsFor(this.a, this.part, this.b));
		// null in the subject or object position matches any value, so both queries find the one
		// statement.
		assertEquals(statement.getId(), single(this.set.getStatementsFor(null, this.part, null)).getId());
		assertEquals(statement.getId(), single(this.set.getStatementsFor(this.a, null, null)).getId());
		assertTrue(this.set.getStatementsFor(this.b, null, null).isEmpty());
		// the same triple again adds nothing
		ItemSets.addRelated(this.set, this.a, this.part, this.b, this.cd);
		// Adding the same triple again leaves the count at 1.
		assertEquals(1, this.set.statementCount());

		IItem apple = this.set.getItemById(this.a);
		assertTrue(apple.hasRelated(this.part, this.b));
		assertEquals(this.b, apple.getRelatedBy(this.part).next());
		assertTrue(apple.setProperty(this.key, XV.toValue("red"), this.cd));
		// setProperty returns true only when the value changes; writing "red" a second time gives
		// false.
		assertFalse(apple.setProperty(this.key, XV.toValue("red"), this.cd));
		assertEquals("red", apple.getProperty(this.key).toString());
		assertEquals(this.a, single(this.set.getPropertiesFor(null, this.key)).getSourceEntityId());
		apple.setAttribute(this.key, XV.toValue(7));
		// The attribute set from the value 7 reads back as a long.
		assertEquals(7, Attributes.getLongAttribute(this.set.getItemById(this.a), this.key));

		// Deleting a also removes its statement, its triple index entry and its property. b
		// remains, and a second delete of a returns false.
		assertTrue(this.set.deleteItem(this.a, this.cd));
		assertNull(this.set.getItemById(this.a));
		assertTrue(this.set.getStatementsFor(null, this.part, null).isEmpty());
		assertFalse(this.set.getTripleIndex().contains(this.a, this.part, this.b));
		assertTrue(this.set.getPropertiesFor(null, this.key).isEmpty());
		assertEquals(1, this.set.itemCount());
		assertFalse(this.set.deleteItem(this.a, this.cd));
	}

	@Test
	public void referenceFlagWrapperEqualityAndChangeDataOfMemoryEntities() {
		ItemXy apple = (ItemXy) this.set.getItemById(this.a);
		apple.setIsReference(true);
		// toString ends in REF or SYM depending on the reference flag.
		assertTrue(apple.toString().endsWith("REF"));
		apple.setIsReference(false);
		assertFalse(apple.isReference());
		assertTrue(apple.toString().endsWith("SYM"));

		XWritableObject o = this.set.getXModel().getObject(this.a);
		// A model returning null is enough here; two wrappers of the same model and object must be
		// equal and hash alike.
		WrapModel model = () -> null;
		WrapObject wrap = new WrapObject(model, o);
		assertEquals(wrap, wrap);
		assertEquals(wrap, new WrapObject(model, o));
		assertTrue(new HashSet<WrapObject>(Arrays.asList(wrap)).contains(new WrapObject(model, o)));

		// An item of a separate memory set records the change data of its last property write.
		ItemMem mem = new ItemMem(new ItemSetMem(), this.c);
		mem.setProperty(this.key, XV.toValue("red"), this.cd);
		assertEquals(this.cd, mem.getChangeData());
	}

	@Test
	public void eventsReachGlobalAndSourceHandlers() {
		final List<String> log = new ArrayList<String>();
		// The global listener logs id and old>new content, a second listener hears only b, and a
		// statement listener hears only a.
		ItemSetListeners.addItemListener(this.bus, e -> log.add("item " + e.getItemId() + " "
		        + Contents.toString(e.getOldContent()) + ">" + Contents.toString(e.getNewContent())));
		ItemSetListeners.addItemListener(this.bus, e -> log.add("only b"), this.b);
		ItemSetListeners.addStatementListener(this.bus, e -> log.add("a " + e.getChangeType()), this.a);

		Items.setContentString(this.set.getItemById(this.b), "Cherry", -1);
		this.set.deleteItem(this.b, this.cd);
		// Each event reaches the b-only listener before the global one. Renaming b gives
		// "Banana>Cherry". Deleting b first removes a's statement ("a Remove") and then fires b's
		// item event with empty new content.
		assertEquals(Arrays.asList("only b", "item b Banana>Cherry", "a Remove", "only b", "item b Cherry>"), log);
	}

	@Test
	public void directModelWritesAndXmlRoundTripAreIndexed() {
		XWritableObject o = this.set.getXModel().createObject(XX.toId("s1"));
		ZallalixUtils.setFieldValue(o, VocabularyCModel.ATTRIBUTE_TYPE, XV.toValue("Statement"));
		ZallalixUtils.setFieldValue(o, VocabularyItemSet.PROP_STMT_SUBJECT, this.b);
		ZallalixUtils.setFieldValue(o, VocabularyItemSet.PROP_STMT_PREDICATE, this.part);
		// A statement written field by field is indexed only once subject, predicate and object
		// are all set.
		assertTrue(this.set.getStatementsFor(this.b, null, null).isEmpty());
		ZallalixUtils.setFieldValue(o, VocabularyItemSet.PROP_STMT_OBJECT, this.a);
		assertEquals("s1", single(this.set.getStatementsFor(this.b, this.part, this.a)).getId().toString());

		StringWriter xml = new StringWriter();
		this.set.writeToXml(MiniIO.wrap(xml));
		ItemSetXy copy = ItemSetXy.createWithoutInference(new SimpleEventBus());
		copy.readFromXml(MiniIO.wrap(new StringReader(xml.toString())));
		// The copy holds both hasPart statements: a to b from setUp and s1 from b to a.
		assertEquals(2, copy.getStatementsFor(null, this.part, null).size());
		assertEquals("Banana", copy.getItemById(this.b).getDisplayString());

		this.set.getXModel().removeObject(XX.toId("s1"));
		// Removing the object directly from the model also removes it from the triple index.
		assertFalse(this.set.getTripleIndex().contains(this.b, this.part, this.a));
	}

	/** Item names and triples, filled only through the IndexManager */
	private static class TestIndex implements IItemSetItemIndex, IItemSetTripleIndex {

		/**
		 * Names are keyed by item id and triples stored as "subject object"; triples differing
		 * only in predicate share one entry.
		 */
		final Map<XId, String> names = new HashMap<XId, String>();
		final Set<String> triples = new HashSet<String>();
		final IndexState state;

		TestIndex(IndexManager indexManager) {
			// The label "test" is what the progress reports show.
			this.state = indexManager.register(this, getId(), "test");
		}

		@Override
		public void onItemChange(XId id, CBrowserRenderableContent old, CBrowserRenderableContent now) {
			// A deleted item arrives with empty content, which is stored as "".
			this.names.put(id, Contents.toString(now));
		}

		@Override
		public void onTripleAdd(XId s, XId p, XId o) {
			this.triples.add(s + " " + o);
		}

		@Override
		public void onTripleRemove(XId s, XId p, XId o) {
			this.triples.remove(s + " " + o);
		}

		@Override
		public XId getId() {
			return XX.toId("testIndex");
		}

		@Override
		public String getStats() {
			return "";
		}

		@Override
		public int size() {
			return this.names.size();
		}

		@Override
		public boolean isEmpty() {
			return this.names.isEmpty();
		}

		@Override
		public void clear() {
			this.names.clear();
			this.triples.clear();
		}

		@Override
		public boolean isComputed() {
			return this.state.isComputed();
		}

		@Override
		public boolean ensureIsComputed(IndexManager.IIndexProgress indexProgress) {
			return this.state.ensureIsComputed(indexProgress);
		}
	}

	@Test
	public void indexManagerUpdatesManagedIndexAndRecomputesDirtyOne() {
		// The index registers before the item set is attached; after updating is switched on,
		// reCompute fills it from the existing content.
		IndexManager indexManager = IndexManager.createWithoutItemSet("test");
		TestIndex index = new TestIndex(indexManager);
		indexManager.setItemSet(this.set);
		indexManager.setUpdating(true);
		indexManager.reCompute(null);
		assertEquals("Apple", index.names.get(this.a));
		assertEquals(new HashSet<String>(Arrays.asList("a b")), index.triples);

		// While updating is on, each change reaches the index at once: the rename, the removed
		// triple, and a's deletion stored as "".
		Items.setContentString(this.set.getItemById(this.b), "Cherry", -1);
		ItemSets.removeRelated(this.set, this.a, this.part, this.b, this.cd);
		this.set.deleteItem(this.a, this.cd);
		assertEquals("Cherry", index.names.get(this.b));
		assertEquals("", index.names.get(this.a));
		assertTrue(index.triples.isEmpty());

		// With updating off, changes are not delivered and the index reports itself as not
		// computed.
		indexManager.setUpdating(false);
		ItemSets.createItemWithStringContent(this.set, this.c, "Date", this.cd);
		ItemSets.addRelated(this.set, this.b, this.part, this.c, this.cd);
		assertFalse(index.isComputed());
		assertNull(index.names.get(this.c));

		final List<String> progress = new ArrayList<String>();
		indexManager.setUpdating(true);
		// The recompute reports start and done under the label and rebuilds from scratch: the ""
		// entry for deleted a is gone, and only b to c remains.
		indexManager.reCompute(new IndexManager.IIndexProgress() {
			@Override
			public void reportStart(IndexState indexState) {
				progress.add("start " + indexState.getLabel());
			}

			@Override
			public void reportDone(IndexState indexState) {
				progress.add("done " + indexState.getLabel());
			}
		});
		assertEquals(Arrays.asList("start test", "done test"), progress);
		assertEquals("Date", index.names.get(this.c));
		assertFalse(index.names.containsKey(this.a));
		assertEquals(new HashSet<String>(Arrays.asList("b c")), index.triples);
	}

}
