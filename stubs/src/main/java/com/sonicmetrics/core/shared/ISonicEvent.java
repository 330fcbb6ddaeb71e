/*
 * Stand-in for the event type of the SonicMetrics event logging library, which no package
 * registry serves: a metrics event with time, category, action, subject, source and parameters.
 */
package com.sonicmetrics.core.shared;

import java.util.Map;

public interface ISonicEvent {

	long getTimestamp();

	String getCategory();

	String getAction();

	String getSubject();

	String getSource();

	Map<String, String> getParams();

}
