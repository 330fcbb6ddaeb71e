package com.valtevex.common.client.data;

import com.valtevex.common.shared.data.DataEvent;
import com.valtevex.common.shared.data.DataEventCondition;
import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.HandlerRegistration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.zallalix.base.id.UUID;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * A watcher watches for a number of conditions. If all conditions are met, a
 * callback is triggered.
 */
class DataEventWatcher implements DataEvent.DataEventHandler {

	private static final Logger log = LoggerFactory.getLogger(DataEventWatcher.class);

	/**
	 * Watch for event-conditions. Once all conditions are met the passed
	 * callback is notified that all events have happened.
	 * 
	 * Register this watcher to the passed event-bus and unregister it again
	 * per event type once all conditions of that type have been met.
	 * 
	 * @param eventBus
	 * @param callback
	 * @param eventConditions
	 */
	public static synchronized void watch(final EventBus eventBus,
	        final DataManager.AllEventsOccuredCallback callback,
	        final DataEventCondition... eventConditions) {

		// watch returns nothing, so once started the watcher is reachable only through the
		// handlers it registered on the bus and cannot be unwatched by the caller. With no
		// conditions, no handler is registered and the callback is never invoked.
		final DataEventWatcher dew = new DataEventWatcher(callback, eventConditions);
		dew.startWatching(eventBus);
	}

	private final String debugID = UUID.uuid(4);

	/** Callback */
	private final DataManager.AllEventsOccuredCallback callback;

	/** Conditions not checked yet */
	private final ArrayList<DataEventCondition> conditions;
	/**
	 * Holds one registration per event type, shared by all conditions of that type. It is filled
	 * together with the awaited map, so each type still awaited has a registration here.
	 */
	private final Map<com.google.web.bindery.event.shared.Event.Type<DataEvent.DataEventHandler<?>>, HandlerRegistration> eventTypeHandlerRegistrationMap;

	/**
	 * Holds the conditions still awaited, grouped by event type. A type's entry is removed as soon
	 * as its list becomes empty, so an empty map means every condition was met.
	 */
	private final Map<com.google.web.bindery.event.shared.Event.Type<DataEvent.DataEventHandler<?>>, List<DataEventCondition>> eventTypeAwaitedConditionsMap;

	private DataEventWatcher(final DataManager.AllEventsOccuredCallback callback,
	        final DataEventCondition... eventConditions) {

		this.conditions = new ArrayList<DataEventCondition>(Arrays.asList(eventConditions));
		this.eventTypeAwaitedConditionsMap = new HashMap<com.google.web.bindery.event.shared.Event.Type<DataEvent.DataEventHandler<?>>, List<DataEventCondition>>();
		this.eventTypeHandlerRegistrationMap = new HashMap<com.google.web.bindery.event.shared.Event.Type<DataEvent.DataEventHandler<?>>, HandlerRegistration>();
		this.callback = callback;
	}

	/**
	 * This is also true after unwatch clears the maps, but no handler remains then to reach the
	 * callback.
	 */
	private synchronized boolean allEventsOccured() {
		return this.eventTypeAwaitedConditionsMap.isEmpty();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.valtevex.common.shared.data.DataEvent.DataEventHandler#onData(com.valtevex.common.shared.data.DataEvent)
	 */
	@Override
	public synchronized void onData(final DataEvent event) {

		log.debug(this.debugID + " onData " + event);

		// This is null when all conditions of this type were already met or the watcher was
		// unwatched.
		final List<DataEventCondition> eventConditionsForType = this.eventTypeAwaitedConditionsMap
		        .get(event.getAssociatedType());

		if (eventConditionsForType == null) {
			// No conditions for this event's type left. This shouldnt happen
			// but just in case ...
			log.debug(this.debugID
			        + " eventConditionsForType is null, this watcher does not care about the event type anymore.");
			return;
		}

		log.debug(this.debugID + " eventConditionsForType " + eventConditionsForType);

		// Check if this event matches any of the registered conditions
		for (final Iterator<DataEventCondition> it = eventConditionsForType.iterator(); it
		        .hasNext();) {
			final DataEventCondition condition = it.next();

			if (condition.matches(event)) {
				log.debug(this.debugID + " removing matching condition " + condition);
				it.remove();
			}
		}

		if (eventConditionsForType.isEmpty()) {
			log.debug(this.debugID + " eventConditionsForType is empty now.");
			this.eventTypeAwaitedConditionsMap.remove(event.getAssociatedType());

			// This registration is always present, because startWatching registers a handler for
			// every type it adds to the awaited map.
			final HandlerRegistration reg = this.eventTypeHandlerRegistrationMap.remove(event
			        .getAssociatedType());
			reg.removeHandler();

		}

		// This is only reached with an empty map right after the last type's handler was removed.
		// No handler remains after that, so the callback fires at most once per watcher.
		if (allEventsOccured()) {
			log.debug(this.debugID + " eventTypeAwaitedConditionsMap is empty now. (all conditions met)");
			this.callback.onAllEventsOccured();
		}
	}

	private void startWatching(final EventBus eventBus) {
		for (final DataEventCondition eventCondition : this.conditions) {
			final com.google.web.bindery.event.shared.Event.Type<DataEvent.DataEventHandler<?>> type = eventCondition
			        .getAssociatedType();

			// Add to the awaited conditions map

			if (!this.eventTypeAwaitedConditionsMap.containsKey(type)) {
				this.eventTypeAwaitedConditionsMap.put(type, new ArrayList<DataEventCondition>());
			}
			this.eventTypeAwaitedConditionsMap.get(type).add(eventCondition);

			// Add to the registrations map, and only register each type once.
			if (!this.eventTypeHandlerRegistrationMap.containsKey(type)) {
				// The bus gets one handler per type, however many conditions share that type.
				// Duplicate conditions are listed separately, but one matching event removes all
				// of them.
				this.eventTypeHandlerRegistrationMap.put(type, eventBus.addHandler(
				        eventCondition.getAssociatedType(), this));
			}
		}

	}

	public synchronized void unwatch() {

		// This removes every remaining handler. Afterwards no event reaches this watcher and the
		// callback is never called.
		final Iterator<com.google.web.bindery.event.shared.Event.Type<DataEvent.DataEventHandler<?>>> it = this.eventTypeHandlerRegistrationMap
		        .keySet().iterator();
		while (it.hasNext()) {

			final com.google.web.bindery.event.shared.Event.Type<DataEvent.DataEventHandler<?>> type = it
			        .next();

			final HandlerRegistration reg = this.eventTypeHandlerRegistrationMap.get(type);
			reg.removeHandler();
			it.remove();
		}

		this.eventTypeHandlerRegistrationMap.clear();
		this.eventTypeAwaitedConditionsMap.clear();

	}
}
