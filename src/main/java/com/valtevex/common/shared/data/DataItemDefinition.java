package com.valtevex.common.shared.data;

import com.google.web.bindery.event.shared.Event;

import org.zallalix.base.XAddress;
import org.zallalix.core.model.impl.memory.IMemoryModel;

/**
 * One model-backed data item of an app: its model address, the local-storage key prefix its model
 * is kept under, and its own event type with the prototype of its {@link DataEvent}s.
 */
public class DataItemDefinition {

	private final XAddress modelAddress;
	private final String localStorageKeyPrefix;
	private final Event.Type<DataEvent.DataEventHandler<IMemoryModel>> eventType = new Event.Type<DataEvent.DataEventHandler<IMemoryModel>>();
	private final DataEvent<IMemoryModel> eventPrototype = new DataEvent<IMemoryModel>(this.eventType);

	public DataItemDefinition(XAddress modelAddress, String localStorageKeyPrefix) {
		this.modelAddress = modelAddress;
		this.localStorageKeyPrefix = localStorageKeyPrefix;
	}

	public XAddress getModelAddress() {
		return this.modelAddress;
	}

	public String getLocalStorageKeyPrefix() {
		return this.localStorageKeyPrefix;
	}

	public Event.Type<DataEvent.DataEventHandler<IMemoryModel>> getEventType() {
		return this.eventType;
	}

	public DataEvent<IMemoryModel> getEventPrototype() {
		return this.eventPrototype;
	}

	@Override
	public String toString() {
		return this.modelAddress.toString();
	}

}
