/*
 * Tests the client data layer's event watcher, its handling of a failed snapshot request, and its
 * syncer. The test class implements the snapshot store and the syncer's callback itself. The store
 * keeps one held model, which it hands back on reads and replaces on writes. Each put and each
 * successful sync appends to a shared log, so the last test can check both the order and the
 * outcome of its three synchronize calls.
 */
package com.valtevex.common.client.data;

import static org.junit.Assert.*;

import com.google.web.bindery.event.shared.SimpleEventBus;
import com.valtevex.common.shared.data.DataEvent.ActionKind;
import com.valtevex.common.shared.data.*;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.zallalix.base.Base;
import org.zallalix.base.XAddress;
import org.zallalix.base.XId;
import org.zallalix.base.rmof.XReadableModel;
import org.zallalix.base.rmof.impl.memory.SimpleModel;
import org.zallalix.base.value.impl.memory.MemoryStringValue;
import org.zallalix.core.XCopyUtils;
import org.zallalix.core.model.impl.memory.*;
import org.zallalix.store.ZallalixStore;

/** Parts of DataManager; its store and storage need a browser. */
public class DataJobsTest implements ZallalixStore, Syncer.SyncerCallback {

	/**
	 * Object id and field id used by the syncer test; F is also reused as an object id when the
	 * store is changed remotely.
	 */
	static final XId O = Base.toId("o"), F = Base.toId("f");
	/**
	 * Model the store methods hand back; it is null until the first putModelSnapshot, so the first
	 * read sees no stored model.
	 */
	SimpleModel held;
	/**
	 * Space-separated trace of puts and sync results, checked at the end of the syncer test.
	 */
	String log = "";

	/**
	 * Hands back the held model without copying it, so later edits to held are what the next read
	 * sees.
	 */
	public void getModelSnapshot(XId a, String p, XAddress address, Callback<XReadableModel> cb) { cb.onSuccess(this.held); }

	/**
	 * Copies the given model's data and revisions into a fresh model rather than keeping the
	 * caller's instance, so local and stored state stay separate.
	 */
	public void putModelSnapshot(XId a, String p, XReadableModel model, Callback<Long> cb) {
		this.held = new SimpleModel(model.getAddress());
		XCopyUtils.copyDataAndRevisions(model, this.held);
		// Every put leaves the stored model at revision 100 and reports 100 back as the new
		// revision, whatever revision the pushed model had.
		this.held.setRevisionNumber(100);
		this.log += "put ";
		cb.onSuccess(100L);
	}

	/**
	 * No sync in these tests is expected to fail, so any failure report ends the test.
	 */
	public void onFailedSync(XAddress a, Throwable e) { fail(); }

	/**
	 * Logs "true " or "false " depending on whether the sync brought changes from the store.
	 */
	public void onSuccessfulSync(IMemoryModel m, boolean hasChanges) { this.log += hasChanges + " "; }

	@Test
	public void watcherCallsBackOnceAfterAllConditionsMatched() {
		SimpleEventBus bus = new SimpleEventBus();
		DataItemDefinition a = new DataItemDefinition(Base.toAddress("/r/a/-/-"), "k.");
		DataItemDefinition b = new DataItemDefinition(Base.toAddress("/r/b/-/-"), "k.");
		DataSink sink = new DataSink(bus);
		sink.registerEventType(a.getEventType());
		int[] calls = { 0 };
		// The watcher needs both conditions: a with LoadSuccess or FetchSuccess, and b with
		// LoadSuccess.
		DataManager.registerWatcher(bus, () -> calls[0]++,
		        new DataEventCondition(a, ActionKind.LoadSuccess, ActionKind.FetchSuccess),
		        new DataEventCondition(b, ActionKind.LoadSuccess));
		MemoryModel model = new MemoryModel(null, null, new SimpleModel(a.getModelAddress()));
		// a's LoadFailure and b's FetchSuccess each match neither condition; a's FetchSuccess then
		// matches the first condition only.
		bus.fireEvent(a.getEventPrototype().create(ActionKind.LoadFailure, null));
		bus.fireEvent(b.getEventPrototype().create(ActionKind.FetchSuccess, null));
		bus.fireEvent(a.getEventPrototype().create(ActionKind.FetchSuccess, model));
		// One condition out of two has matched, so there is no call yet.
		assertEquals(0, calls[0]);
		bus.fireEvent(b.getEventPrototype().create(ActionKind.LoadSuccess, null));
		bus.fireEvent(b.getEventPrototype().create(ActionKind.LoadSuccess, null));
		// b's first LoadSuccess completes the set and triggers one call; the second LoadSuccess
		// adds none, so the watcher calls back only once.
		assertEquals(1, calls[0]);
		// the sink keeps the latest model; a failure does not clear it
		bus.fireEvent(a.getEventPrototype().create(ActionKind.SyncFailure, null));
		assertSame(model, sink.getDataForEventType(a.getEventType()));
	}

	@Test
	public void failedSnapshotRequestFiresFetchFailureForEachModel() throws Exception {
		SimpleEventBus bus = new SimpleEventBus();
		DataItemDefinition a = new DataItemDefinition(Base.toAddress("/r/a/-/-"), "k.");
		DataItemDefinition b = new DataItemDefinition(Base.toAddress("/r/b/-/-"), "k.");
		// Both definitions are handed to the manager, so one failed snapshot request concerns both
		// models.
		DataManager manager = new DataManager(null, null, null, bus, Arrays.asList(a, b), new DataSink(bus), "/store");
		int[] calls = { 0 };
		DataManager.registerWatcher(bus, () -> calls[0]++, new DataEventCondition(a, ActionKind.FetchFailure),
		        new DataEventCondition(b, ActionKind.FetchFailure));
		// the store's requests need a browser, so its callback is called as a failing store calls it
		Field callback = DataManager.class.getDeclaredField("snapshotCallback");
		callback.setAccessible(true);
		((Snapshotizer.SnapshotizerCallback) callback.get(manager)).onFailedSnapshotizer(new RuntimeException());
		// The single failure fired FetchFailure for a and for b, which satisfied both conditions
		// and produced exactly one call.
		assertEquals(1, calls[0]);
	}

	@Test
	public void syncerPushesLocalChangesAndPullsStoreChanges() {
		IMemoryModel local = new MemoryModel(null, null, new SimpleModel(Base.toAddress("/r/m/-/-")));
		Syncer syncer = new Syncer(local, this);
		local.createObject(O).createField(F).setValue(new MemoryStringValue("local"));
		// The first sync pushes the local change (logging "put") and reports no incoming changes;
		// the second finds nothing to push or pull.
		syncer.synchronize(this);
		syncer.synchronize(this);
		assertEquals("local", this.held.getObject(O).getField(F).getValue().toString());
		// another client changes the store
		this.held.removeObject(O);
		this.held.createObject(F);
		this.held.setRevisionNumber(200);
		// This sync pulls the removal of O and the new object F into the local model.
		syncer.synchronize(this);
		assertFalse(local.hasObject(O));
		assertTrue(local.hasObject(F));
		// The trace reads put, then false for each of the first two syncs, then true for the pull.
		assertEquals("put false false true ", this.log);
	}

}
