package com.valtevex.common.shared.data;

import com.google.web.bindery.event.shared.Event;

/**
 * Tells that data of one data item was loaded, fetched or synchronized, or that this failed. Each
 * data item has its own event type; a prototype event of that type makes the events to fire.
 * 
 * @param <T> type of the data, in practice the item's model
 */
public class DataEvent<T> extends Event<DataEvent.DataEventHandler<T>> {

	public static interface DataEventHandler<T> {

		void onData(DataEvent<T> event);
	}

	public static enum ActionKind {
		LoadSuccess, LoadFailure, FetchSuccess, FetchFailure, SyncSuccess, SyncFailure
	}

	private final Type<DataEventHandler<T>> type;
	private final ActionKind kind;
	private final T data;

	/**
	 * A prototype: it is not fired itself, {@link #create(ActionKind, Object)} makes the events.
	 * 
	 * @param type of the data item, shared by all its events
	 */
	public DataEvent(Type<DataEventHandler<T>> type) {
		this(type, null, null);
	}

	private DataEvent(Type<DataEventHandler<T>> type, ActionKind kind, T data) {
		this.type = type;
		this.kind = kind;
		this.data = data;
	}

	/**
	 * @param data null on failures
	 * @return a new event of this event's type
	 */
	public DataEvent<T> create(ActionKind kind, T data) {
		return new DataEvent<T>(this.type, kind, data);
	}

	@Override
	public Type<DataEventHandler<T>> getAssociatedType() {
		return this.type;
	}

	public ActionKind getKind() {
		return this.kind;
	}

	public T getData() {
		return this.data;
	}

	@Override
	protected void dispatch(DataEventHandler<T> handler) {
		handler.onData(this);
	}

	@Override
	public String toString() {
		return "DataEvent " + this.kind + " " + this.data;
	}

}
