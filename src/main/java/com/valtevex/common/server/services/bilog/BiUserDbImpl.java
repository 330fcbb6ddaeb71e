/*
 * Implements the user store interface for analytics-user lookups by subject.
 */
package com.valtevex.common.server.services.bilog;

public class BiUserDbImpl implements IBiUserDb {

	@Override
	public IGoogleAnalyticsUser getGoogleAnalyticsUserById(String subject) {
		// TODO
		return null;
	}

}
