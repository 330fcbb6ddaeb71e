package org.zallalix.store.session;

import org.zallalix.base.XId;

/**
 * Where a session's models are kept.
 */
public interface ISessionPersistence {

	/**
	 * @return the model, opened for the actor; changes to a read-only model are refused
	 */
	SessionModel openModel(XId actorId, XId modelId, boolean readonly);

}
