package org.zallalix.restless;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One request as seen by {@link Restless}.
 */
public interface IRestlessContext {

	HttpServletRequest getRequest();

	HttpServletResponse getResponse();

	/** @return an identifier unique per request in this JVM */
	String getRequestIdentifier();

	Restless getRestless();
}
