package com.valtevex.common.shared.data;

import java.util.Arrays;
import java.util.List;

import com.google.web.bindery.event.shared.Event;

/**
 * Met by an event of one data item whose action kind is one of the given ones.
 */
public class DataEventCondition {

	private final DataItemDefinition item;
	private final List<DataEvent.ActionKind> kinds;

	public DataEventCondition(DataItemDefinition item, DataEvent.ActionKind... kinds) {
		this.item = item;
		this.kinds = Arrays.asList(kinds);
	}

	/**
	 * @return the item's event type, the same object as {@link DataItemDefinition#getEventType()}
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Event.Type<DataEvent.DataEventHandler<?>> getAssociatedType() {
		return (Event.Type) this.item.getEventType();
	}

	public boolean matches(DataEvent<?> event) {
		return (Object) event.getAssociatedType() == this.item.getEventType() && this.kinds.contains(event.getKind());
	}

	@Override
	public String toString() {
		return "DataEventCondition " + this.item + " " + this.kinds;
	}

}
