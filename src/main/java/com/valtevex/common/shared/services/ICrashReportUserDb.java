package com.valtevex.common.shared.services;

import java.util.Map;

/**
 * Adds what is known about the user behind a crash report.
 */
public interface ICrashReportUserDb {

	/**
	 * @param cookieMap the cookies the browser sent with the report
	 * @param crashInfoMap the report, to which user information is added
	 */
	void addInformationAboutUserFromCookie(Map<String, String> cookieMap, Map<String, String> crashInfoMap);

}
