/*
 * Looks up an analytics user record by a subject string.
 */
package com.valtevex.common.server.services.bilog;

/**
 * TODO Doc
 */
public interface IBiUserDb {

	IGoogleAnalyticsUser getGoogleAnalyticsUserById(String subject);

}
