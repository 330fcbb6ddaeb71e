package com.valtevex.common.shared.session;

import org.zallalix.base.XId;
import org.zallalix.store.session.ISessionPersistence;
import org.zallalix.store.session.SessionModel;

/**
 * The session of one actor: opens models of a persistence in the actor's name until it is closed.
 * A read-only session opens every model read-only.
 */
public abstract class SharedSession {

	private final ISessionPersistence sessionPersistence;

	protected final XId actorId;

	protected boolean readonly;

	private boolean open = true;

	protected SharedSession(ISessionPersistence sessionPersistence, boolean readonly, XId actorId) {
		this.sessionPersistence = sessionPersistence;
		this.readonly = readonly;
		this.actorId = actorId;
	}

	/** @return the model holding the users */
	public abstract SessionModel getDefaultUserModel();

	/** @throws IllegalStateException if the session is closed */
	protected void assertIsOpen() {
		if (!this.open) {
			throw new IllegalStateException("Session of " + this.actorId + " is closed");
		}
	}

	/**
	 * @param readonly ignored (true) in a read-only session
	 */
	public SessionModel openModel(XId modelId, boolean readonly) {
		assertIsOpen();
		return this.sessionPersistence.openModel(this.actorId, modelId, readonly || this.readonly);
	}

	public void close() {
		this.open = false;
	}

}
