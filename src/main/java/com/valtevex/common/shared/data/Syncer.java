package com.valtevex.common.shared.data;

import java.util.ArrayList;
import java.util.List;

import org.zallalix.base.XAddress;
import org.zallalix.base.XId;
import org.zallalix.base.rmof.XReadableModel;
import org.zallalix.base.rmof.XReadableObject;
import org.zallalix.base.rmof.XWritableObject;
import org.zallalix.core.XCopyUtils;
import org.zallalix.core.model.impl.memory.IMemoryModel;
import org.zallalix.store.ZallalixStore;

/**
 * Keeps one local model in step with its snapshot in a store. The model is taken to match the
 * store when the syncer is made. Each sync fetches the stored snapshot: if only the store changed
 * since the last sync, the local model is made equal to it; if the local model changed (or the store
 * has none), the local model is written to the store, so on a conflict the local state wins.
 */
public class Syncer {

	public static interface SyncerCallback {

		void onFailedSync(XAddress modelAddress, Throwable exception);

		/**
		 * @param hasChanges true if the sync changed the local model
		 */
		void onSuccessfulSync(IMemoryModel model, boolean hasChanges);
	}

	private final IMemoryModel model;
	private final ZallalixStore store;
	/** Local revision when the model last matched the store */
	private long syncedLocalRevision;
	/** Store revision when the model last matched the store */
	private long syncedStoreRevision;

	public Syncer(IMemoryModel model, ZallalixStore store) {
		this.model = model;
		this.store = store;
		this.syncedLocalRevision = model.getRevisionNumber();
		this.syncedStoreRevision = model.getRevisionNumber();
	}

	/**
	 * Actor and password hash are not known here; the store is called without them.
	 */
	public void synchronize(final SyncerCallback callback) {
		this.store.getModelSnapshot(null, null, this.model.getAddress(),
		        new ZallalixStore.Callback<XReadableModel>() {

			        @Override
			        public void onSuccess(XReadableModel stored) {
				        if (stored == null || Syncer.this.model.getRevisionNumber() != Syncer.this.syncedLocalRevision) {
					        push(callback);
				        } else if (stored.getRevisionNumber() != Syncer.this.syncedStoreRevision) {
					        boolean changed = pull(stored);
					        Syncer.this.syncedStoreRevision = stored.getRevisionNumber();
					        Syncer.this.syncedLocalRevision = Syncer.this.model.getRevisionNumber();
					        callback.onSuccessfulSync(Syncer.this.model, changed);
				        } else {
					        callback.onSuccessfulSync(Syncer.this.model, false);
				        }
			        }

			        @Override
			        public void onFailure(Throwable error) {
				        callback.onFailedSync(Syncer.this.model.getAddress(), error);
			        }
		        });
	}

	private void push(final SyncerCallback callback) {
		final long pushedRevision = this.model.getRevisionNumber();
		this.store.putModelSnapshot(null, null, this.model, new ZallalixStore.Callback<Long>() {

			@Override
			public void onSuccess(Long storeRevision) {
				Syncer.this.syncedStoreRevision = storeRevision;
				Syncer.this.syncedLocalRevision = pushedRevision;
				callback.onSuccessfulSync(Syncer.this.model, false);
			}

			@Override
			public void onFailure(Throwable error) {
				callback.onFailedSync(Syncer.this.model.getAddress(), error);
			}
		});
	}

	/** Makes the local model hold the objects, fields and values of the stored one. */
	private boolean pull(XReadableModel stored) {
		long before = this.model.getRevisionNumber();
		for (XId objectId : ids(this.model)) {
			if (!stored.hasObject(objectId)) {
				this.model.removeObject(objectId);
			}
		}
		for (XId objectId : stored) {
			XReadableObject from = stored.getObject(objectId);
			XWritableObject to = this.model.createObject(objectId);
			for (XId fieldId : ids(to)) {
				if (!from.hasField(fieldId)) {
					to.removeField(fieldId);
				}
			}
			XCopyUtils.copyData(from, to);
		}
		return this.model.getRevisionNumber() != before;
	}

	private static List<XId> ids(Iterable<XId> it) {
		List<XId> ids = new ArrayList<XId>();
		for (XId id : it) {
			ids.add(id);
		}
		return ids;
	}

}
