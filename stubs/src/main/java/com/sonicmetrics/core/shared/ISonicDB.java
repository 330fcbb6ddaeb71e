/*
 * Stand-in for the event store interface of the SonicMetrics event logging library, which no
 * package registry serves. SonicMemoryDB implements it in memory.
 */
package com.sonicmetrics.core.shared;

public interface ISonicDB {

	void receiveEvent(ISonicEvent event);

}
