package com.valtevex.common.shared.data;

import java.util.HashMap;
import java.util.Map;

import com.google.web.bindery.event.shared.Event;
import com.google.web.bindery.event.shared.EventBus;

import org.zallalix.core.model.impl.memory.IMemoryModel;

/**
 * Listens on the app's event bus to the data events of the registered types and keeps the latest
 * data per type. Failure events carry no data and keep what is held.
 */
public class DataSink {

	private final EventBus eventBus;
	private final Map<Event.Type<DataEvent.DataEventHandler<IMemoryModel>>, Object> dataMap = new HashMap<Event.Type<DataEvent.DataEventHandler<IMemoryModel>>, Object>();

	public DataSink(EventBus eventBus) {
		this.eventBus = eventBus;
	}

	public void registerEventType(final Event.Type<DataEvent.DataEventHandler<IMemoryModel>> type) {
		this.eventBus.addHandler(type, new DataEvent.DataEventHandler<IMemoryModel>() {

			@Override
			public void onData(DataEvent<IMemoryModel> event) {
				if (event.getData() != null) {
					DataSink.this.dataMap.put(type, event.getData());
				}
			}
		});
	}

	/**
	 * @return the latest data of that type, null if none came yet
	 */
	public Object getDataForEventType(Event.Type<DataEvent.DataEventHandler<IMemoryModel>> type) {
		return this.dataMap.get(type);
	}

}
