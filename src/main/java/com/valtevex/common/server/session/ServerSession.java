/*
 * Server-side session whose default user model is looked up anew on every call: the id comes from
 * the configuration key modelIdUser and the model is opened with the session's own read-only flag.
 * The constructor is protected, so outside callers build instances through createSession.
 */
package com.valtevex.common.server.session;

import com.valtevex.common.shared.session.SharedSession;

import org.zallalix.base.XId;
import org.zallalix.conf.annotations.RequireConf;
import org.zallalix.env.Env;
import org.zallalix.store.session.ISessionPersistence;
import org.zallalix.store.session.SessionModel;

/**
 * Server-side session which opens the default user model configured under
 * 'modelIdUser'.
 */
public class ServerSession extends SharedSession {

	protected ServerSession(ISessionPersistence sessionPersistence, boolean readonly, XId actorId) {
		super(sessionPersistence, readonly, actorId);
	}

	@Override
	@RequireConf("modelIdUser")
	public SessionModel getDefaultUserModel() {
		assertIsOpen();
		return openModel(Env.get().conf().getAs("modelIdUser", XId.class), this.readonly);
	}

	public static ServerSession createSession(ISessionPersistence sessionPersistence, boolean readonly, XId actorId) {
		return new ServerSession(sessionPersistence, readonly, actorId);
	}
}
