/*
 * Read-only view of one analytics visitor: id, visit dates, session count.
 */
package com.valtevex.common.server.services.bilog;

public interface IGoogleAnalyticsUser {

	long getGa31BitId();

	long getLastVisitDate();

	long getFirstWebVisitDate();

	long getSessionCount();

}
