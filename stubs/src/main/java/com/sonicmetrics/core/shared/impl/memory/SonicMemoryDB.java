/*
 * Stand-in for an event store of the SonicMetrics event logging library, which no package registry
 * serves: keeps the received events in memory and returns them.
 */
package com.sonicmetrics.core.shared.impl.memory;

import com.sonicmetrics.core.shared.ISonicDB;
import com.sonicmetrics.core.shared.ISonicEvent;

import java.util.ArrayList;
import java.util.List;

public class SonicMemoryDB implements ISonicDB {

	private final List<ISonicEvent> events = new ArrayList<ISonicEvent>();

	@Override
	public synchronized void receiveEvent(ISonicEvent event) {
		this.events.add(event);
	}

	/**
	 * @return the events of the given category and action (null matches any), in the order
	 *         received
	 */
	public synchronized List<ISonicEvent> getEvents(String category, String action) {
		List<ISonicEvent> result = new ArrayList<ISonicEvent>();
		for (ISonicEvent e : this.events) {
			if ((category == null || category.equals(e.getCategory())) && (action == null || action.equals(e.getAction()))) {
				result.add(e);
			}
		}
		return result;
	}

}
