/*
 * Tests in-memory models in three ways: field events seen by a ModelChange2Listener, a
 * DiffWritableObject's collected changes replayed as one transaction on a copy, and object ids
 * renamed by RenameUtils. model() builds an empty model at address m acting as ACTOR. copy()
 * copies data and revisions into a fresh SimpleModel and wraps it, so the copy starts at its
 * source's revisions. listen() attaches a listener that appends each later event to the returned
 * list, so changes made before the call are not recorded.
 */
package org.zallalix.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.base.change.XEvent;
import org.zallalix.base.change.XFieldEvent;
import org.zallalix.base.change.XTransaction;
import org.zallalix.base.change.XTransactionEvent;
import org.zallalix.base.rmof.impl.memory.SimpleModel;
import org.zallalix.base.value.XV;
import org.zallalix.base.value.impl.memory.MemoryIdListValue;
import org.zallalix.core.XCopyUtils;
import org.zallalix.core.XX;
import org.zallalix.core.change.DiffWritableObject;
import org.zallalix.core.model.impl.memory.MemoryModel;

import de.dalsano.itemset.impl.zallalix.ModelChange2Listener;
import de.dalsano.itemset.impl.zallalix.RenameUtils;

public class MemoryModelTest {

	private static final XId ACTOR = XX.toId("actor"), O1 = XX.toId("o1"), O2 = XX.toId("o2"),
	        F = XX.toId("f"), G = XX.toId("g");

	private static XModel model() {
		// The address names only the model m, with no repository, object or field.
		return new MemoryModel(ACTOR, "", new SimpleModel(Base.toAddress(null, XX.toId("m"), null, null)));
	}

	private static XModel copy(XModel from) {
		SimpleModel state = new SimpleModel(from.getAddress());
		// Revisions are copied as well, so rev below equals the source's revision.
		XCopyUtils.copyDataAndRevisions(from, state);
		return new MemoryModel(ACTOR, "", state);
	}

	private static List<XEvent> listen(XModel model) {
		final List<XEvent> events = new ArrayList<XEvent>();
		new ModelChange2Listener(new ModelChange2Listener.IChangeListener() {
			@Override
			public void onEvent(XEvent e) {
				events.add(e);
			}
		}).startListeningOn(model);
		return events;
	}

	@Test
	public void listenerGetsFieldEventOfAChange() {
		XModel model = model();
		XField field = model.createObject(O1).createField(F);
		List<XEvent> events = listen(model);
		// setValue returns true on a change and false when the value is equal. The unchanged
		// second call fires no event, which is why exactly one event is counted.
		assertTrue(field.setValue(XV.toValue("x")));
		assertFalse(field.setValue(XV.toValue("x")));
		assertEquals(1, events.size());
		XFieldEvent e = (XFieldEvent) events.get(0);
		assertEquals(F, e.getFieldId());
		assertEquals(XV.toValue("x"), e.getNewValue());
		// The field was new and empty, so the event's old value is null.
		assertNull(e.getOldValue());
		assertFalse(e.inTransaction());
		// The event carries the model's new revision, and the object's revision moves along with
		// it.
		assertEquals(model.getRevisionNumber(), e.getRevisionNumber());
		assertEquals(model.getRevisionNumber(), model.getObject(O1).getRevisionNumber());
	}

	@Test
	public void diffTransactionReproducesChangesOnACopy() {
		XModel model = model();
		XObject o1 = model.createObject(O1);
		o1.createField(F).setValue(XV.toValue(1));
		o1.createField(G).setValue(XV.toValue("old"));
		XModel copy = copy(model);
		long rev = copy.getRevisionNumber();

		// The diff collects changes without writing them through, as the following asserts on o1
		// show.
		DiffWritableObject diff = new DiffWritableObject(o1);
		diff.createField(G).setValue(XV.toValue("new"));
		diff.removeField(F);
		diff.createField(XX.toId("h")).setValue(XV.toValue(true));
		assertFalse(diff.hasField(F));
		assertTrue(o1.hasField(F));
		assertEquals(XV.toValue("old"), o1.getField(G).getValue());

		XTransaction tx = diff.toTransaction();
		assertEquals(4, tx.size());
		List<XEvent> events = listen(copy);
		// Execution applies the diff's collected changes to the copy, not to the original model.
		copy.executeTransaction(tx);
		XObject copied = copy.getObject(O1);
		// F is gone, and G and h remain in this order.
		assertEquals(Arrays.asList(G, XX.toId("h")), toList(copied));
		// Iterating the diff yields its field ids, and each value must match what the copy now
		// holds.
		for (XId id : diff) {
			assertEquals(diff.getField(id).getValue(), copied.getField(id).getValue());
		}
		// The whole transaction arrives as a single XTransactionEvent. All its member events are
		// marked as in a transaction and share revision rev + 1, and the model advances by only
		// that one revision.
		assertEquals(1, events.size());
		XTransactionEvent txe = (XTransactionEvent) events.get(0);
		assertEquals(4, txe.getEvents().size());
		for (XEvent e : txe.getEvents()) {
			assertTrue(e.inTransaction());
			assertEquals(rev + 1, e.getRevisionNumber());
		}
		assertEquals(rev + 1, copy.getRevisionNumber());
	}

	@Test
	public void renameIdsMovesObjectsAndRewritesIdValues() {
		XModel model = model();
		// F holds a list naming O2 and O1, and G holds O1 itself as its value.
		model.createObject(O1).createField(F).setValue(new MemoryIdListValue(Arrays.asList(O2, O1)));
		model.createObject(O2).createField(G).setValue(O1);
		// fields without a value are kept as they are
		model.getObject(O1).createField(XX.toId("empty"));
		model.getObject(O2).createField(XX.toId("empty"));
		// Renaming O1 to n moves the object and rewrites id values in other objects' fields as
		// well.
		RenameUtils.renameIds(model, Collections.singletonMap(O1, XX.toId("n")));
		assertNull(model.getObject(O1));
		// O1 is replaced in place, so the list order o2 then n is kept.
		assertEquals("[o2, n]", model.getObject(XX.toId("n")).getField(F).getValue().toString());
		assertEquals(XX.toId("n"), model.getObject(O2).getField(G).getValue());
		// The empty field moves along with the renamed object.
		assertTrue(model.getObject(XX.toId("n")).hasField(XX.toId("empty")));
	}

	/**
	 * Copies ids in iteration order so that the order can be compared.
	 */
	private static List<XId> toList(Iterable<XId> ids) {
		List<XId> list = new ArrayList<XId>();
		for (XId id : ids) {
			list.add(id);
		}
		return list;
	}

}
