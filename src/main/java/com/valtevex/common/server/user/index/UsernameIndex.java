/*
 * Indexes usernames under the kind "username" of the shared value-to-user index.
 */
package com.valtevex.common.server.user.index;

import org.zallalix.store.session.SessionModel;

/**
 * The usernames of the users, compared exactly.
 */
public class UsernameIndex extends ValueToUserIndex {

	public UsernameIndex(SessionModel userModel) {
		super(userModel, "username");
	}

	@Override
	String normalise(String username) {
		// No normalisation is applied, so "Abc" and "abc" are indexed as different values.
		return username;
	}

	public boolean contains(String username) {
		return containsValue(username);
	}

}
