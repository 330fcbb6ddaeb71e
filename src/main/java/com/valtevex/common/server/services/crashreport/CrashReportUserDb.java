/*
 * Fills the crash-report user details with a fixed username under the "_username" key, without
 * reading the given cookies.
 */
package com.valtevex.common.server.services.crashreport;

import com.valtevex.common.shared.services.ICrashReportUserDb;

import java.util.Map;

public class CrashReportUserDb implements ICrashReportUserDb {

	@Override
	public void addInformationAboutUserFromCookie(Map<String, String> cookieMap, Map<String, String> crashInfoMap) {
		String username = "no-authentication-infos";

		crashInfoMap.put("_username", username);

	}

}
