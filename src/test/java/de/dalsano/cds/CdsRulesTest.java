/*
 * Builds an index manager, an inference model on it, and an item set that writes into the model's
 * base triple index. The tests state and retract relations through ItemSets and then ask the
 * inference model what holds. Each test covers one rule: transitive, inverse, symmetric, and
 * super/sub types. The last test runs the older inference model with dirty inference switched off
 * in the configuration.
 */
package de.dalsano.cds;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.web.bindery.event.shared.SimpleEventBus;

import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.itemset.impl.zallalix.ItemSetXy;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.mybase.model.inference.impl.xy.InfModelXy;
import de.dalsano.mybase.model.inference.impl.xy.InfModelXy_OLD;

import org.junit.Before;
import org.junit.Test;
import org.zallalix.base.XId;
import org.zallalix.core.XX;
import org.zallalix.env.Env;
import org.zallalix.index.impl.FastSerializableTripleIndex;

/**
 * The CDS rules as the inference model of a knowledge base runs them: wired as MyBaseImpl wires it
 * (on a plain event bus), fed by statements of the item set.
 */
public class CdsRulesTest {

	/**
	 * Ids of the built-in relation types and relations.
	 */
	private final CdsIdT<XId> cds = CDS.INSTANCE;

	/**
	 * Every statement and retraction is recorded under this one change data.
	 */
	private final IChangeData changeData = ChangeDatas.createWithCreationDate_Now("_system", "CdsRulesTest");

	private InfModelXy infModel;

	private IItemSet itemSet;

	@Before
	public void setUp() {
		// The manager starts without an item set because the item set needs the inference model's
		// base index, which needs the manager.
		IndexManager indexManager = IndexManager.createWithoutItemSet("test");
		this.infModel = InfModelXy.create(indexManager);
		this.itemSet = new ItemSetXy(new SimpleEventBus(), this.infModel.getBaseTripleIndex());
		indexManager.setItemSet(this.itemSet);
		// Updating is switched on and a full recompute runs before any triple is stated.
		indexManager.setUpdating(true);
		indexManager.reCompute(null);
	}

	private static XId id(String s) {
		return XX.toId(s);
	}

	/**
	 * Adds a plain relation triple to the item set, from where it reaches the base index and
	 * inference.
	 */
	private void state(XId s, XId p, XId o) {
		ItemSets.addRelated(this.itemSet, s, p, o, this.changeData);
	}

	private void retract(XId s, XId p, XId o) {
		ItemSets.removeRelated(this.itemSet, s, p, o, this.changeData);
	}

	/**
	 * Asks the inference model, which covers stated and inferred triples; the base index holds
	 * only stated ones.
	 */
	private boolean holds(XId s, XId p, XId o) {
		return this.infModel.contains(s, p, o);
	}

	@Test
	public void transitiveRelationInfersChainsUntilALinkIsRemoved() {
		XId p = id("ancestorOf"), a = id("a"), b = id("b"), c = id("c"), d = id("d");
		state(a, p, b);
		state(b, p, c);
		// ancestorOf is not transitive yet, so the chain a-b-c infers nothing.
		assertFalse(holds(a, p, c));
		// declared after its triples: applies to them as well
		state(p, this.cds.hasType, this.cds.type_transitiveRelation);
		state(c, p, d);
		assertTrue(holds(a, p, c));
		assertTrue(holds(a, p, d));
		// a-p-c holds by inference only and is absent from the base index.
		assertFalse(this.infModel.getBaseTripleIndex().contains(a, p, c));

		// stating an inferred triple and retracting it again leaves it inferred
		state(a, p, c);
		assertTrue(this.infModel.getBaseTripleIndex().contains(a, p, c));
		retract(a, p, c);
		// The base triple is gone, but a-b-c still infers a-p-c.
		assertTrue(holds(a, p, c));

		// Breaking a-b cuts a off from c and d, while b-c-d still yields b-p-d.
		retract(a, p, b);
		assertFalse(holds(a, p, c));
		assertFalse(holds(a, p, d));
		assertTrue(holds(b, p, d));
	}

	@Test
	public void inverseRelationInfersReverseTripleBothWays() {
		XId teaches = id("teaches"), learnsFrom = id("learnsFrom"), a = id("a"), b = id("b");
		state(a, teaches, b);
		state(teaches, this.cds.hasInverse, learnsFrom);
		// The stated triple is reversed under the inverse relation.
		assertTrue(holds(b, learnsFrom, a));
		state(b, learnsFrom, id("c"));
		// The rule also works in reverse: b learnsFrom c gives c teaches b.
		assertTrue(holds(id("c"), teaches, b));
		// built-in axioms: hasPart is transitive, isPartOf its inverse
		state(a, this.cds.hasPart, b);
		state(b, this.cds.hasPart, id("c"));
		// a hasPart b and b hasPart c give a hasPart c, whose inverse is c isPartOf a.
		assertTrue(holds(id("c"), this.cds.isPartOf, a));
	}

	@Test
	public void symmetricRelationInfersReverseTriple() {
		XId p = id("marriedTo"), a = id("a"), b = id("b");
		state(p, this.cds.hasType, this.cds.type_symmetricRelation);
		state(a, p, b);
		assertTrue(holds(b, p, a));
		// A symmetric relation yields only the reverse triple, not a reflexive one.
		assertFalse(holds(a, p, a));
	}

	@Test
	public void subTypesPassRelationsAndInstancesUp() {
		XId motherOf = id("motherOf"), parentOf = id("parentOf"), a = id("a"), b = id("b");
		state(a, motherOf, b);
		state(motherOf, this.cds.hasSuperType, parentOf);
		// motherOf having parentOf as super type lifts a motherOf b to a parentOf b.
		assertTrue(holds(a, parentOf, b));
		state(id("rex"), this.cds.hasType, id("dog"));
		state(id("animal"), this.cds.hasSubType, id("dog"));
		// hasSubType from the super side works too: rex as a dog is also an animal.
		assertTrue(holds(id("rex"), this.cds.hasType, id("animal")));
		assertFalse(holds(id("rex"), this.cds.hasType, id("cat")));
	}

	@Test
	public void oldInferenceModelInfersADeclaredTransitiveClosureWhenDirtyInferenceIsOff() {
		// Set on the shared configuration before the old model is built.
		Env.get().conf().setBoolean("useDirtyInference", false);
		IndexManager indexManager = IndexManager.createWithoutItemSet("old");
		IItemSet set = new ItemSetXy(new SimpleEventBus(), new FastSerializableTripleIndex<XId, XId, XId>());
		indexManager.setItemSet(set);
		// Built with its own id, item set and index manager, separate from setUp's model.
		InfModelXy_OLD old = new InfModelXy_OLD(id("old"), set, indexManager);
		indexManager.setUpdating(true);
		XId p = id("ancestorOf"), a = id("a"), b = id("b"), c = id("c");
		ItemSets.addRelated(set, a, p, b, this.changeData);
		ItemSets.addRelated(set, b, p, c, this.changeData);
		// As with the new model, the chain is inferred only once the relation is declared
		// transitive.
		assertFalse(old.contains(a, p, c));
		ItemSets.addRelated(set, p, this.cds.hasType, this.cds.type_transitiveRelation, this.changeData);
		assertTrue(old.contains(a, p, c));
	}
}
