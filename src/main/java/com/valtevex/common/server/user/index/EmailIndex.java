/*
 * Indexes user email addresses under the kind "email" of the shared value-to-user index.
 */
package com.valtevex.common.server.user.index;

import java.util.Locale;

import org.zallalix.store.session.SessionModel;

/**
 * The email addresses of the users, compared ignoring case.
 */
public class EmailIndex extends ValueToUserIndex {

	public EmailIndex(SessionModel userModel) {
		super(userModel, "email");
	}

	@Override
	String normalise(String email) {
		return email.trim().toLowerCase(Locale.ROOT);
	}

	public boolean containsEmail(String email) {
		return containsValue(email);
	}

}
