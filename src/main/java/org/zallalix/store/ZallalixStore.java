package org.zallalix.store;

import org.zallalix.base.XAddress;
import org.zallalix.base.XId;
import org.zallalix.base.rmof.XReadableModel;

/**
 * A (remote) store of models. Calls return at once; the result comes through the callback.
 */
public interface ZallalixStore {

	/** Receives the result of a store call. */
	interface Callback<T> {

		void onSuccess(T result);

		void onFailure(Throwable error);
	}

	/**
	 * Fetches the stored state of a model; the result is null if there is no such model.
	 */
	void getModelSnapshot(XId actorId, String passwordHash, XAddress modelAddress,
	        Callback<XReadableModel> callback);

	/**
	 * Replaces the stored state of the model (at its address) with the given one; the result is the
	 * revision number the store holds afterwards.
	 */
	void putModelSnapshot(XId actorId, String passwordHash, XReadableModel model, Callback<Long> callback);

}
