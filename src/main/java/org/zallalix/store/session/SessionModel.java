package org.zallalix.store.session;

import org.zallalix.base.rmof.XWritableModel;

/**
 * A model opened in a session, in the name of the session's actor.
 */
public interface SessionModel extends XWritableModel {

}
