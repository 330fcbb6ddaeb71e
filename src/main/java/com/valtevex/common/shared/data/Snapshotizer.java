package com.valtevex.common.shared.data;

import java.util.List;

import org.zallalix.base.XAddress;
import org.zallalix.base.XId;
import org.zallalix.base.rmof.XReadableModel;
import org.zallalix.store.ZallalixStore;

/**
 * Fetches read-only snapshots of models from a store, asynchronously.
 */
public class Snapshotizer {

	/** Called once per requested model, or once if the request could not be made at all. */
	public static interface SnapshotizerCallback {

		/** The store failed or holds no such model. */
		void onFailedSnapshot(XAddress modelAddress, Throwable exception);

		/** The request could not be made; no other call follows. */
		void onFailedSnapshotizer(Throwable exception);

		void onSuccessfulSnapshot(XReadableModel snapshot);
	}

	private final ZallalixStore store;

	public Snapshotizer(ZallalixStore store) {
		this.store = store;
	}

	/**
	 * @param modelAddresses may be empty, then nothing is called back
	 */
	public void getModelSnapshots(XId actorId, String passwordHash, final SnapshotizerCallback callback,
	        List<XAddress> modelAddresses) {
		try {
			for (final XAddress modelAddress : modelAddresses) {
				this.store.getModelSnapshot(actorId, passwordHash, modelAddress,
				        new ZallalixStore.Callback<XReadableModel>() {

					        @Override
					        public void onSuccess(XReadableModel snapshot) {
						        if (snapshot == null) {
							        callback.onFailedSnapshot(modelAddress, new IllegalStateException(
							                "No model at " + modelAddress));
						        } else {
							        callback.onSuccessfulSnapshot(snapshot);
						        }
					        }

					        @Override
					        public void onFailure(Throwable error) {
						        callback.onFailedSnapshot(modelAddress, error);
					        }
				        });
			}
		} catch (RuntimeException e) {
			callback.onFailedSnapshotizer(e);
		}
	}

}
