/*
 * Event fired when an input's content is judged invalid; dispatch passes it to each
 * InvalidationHandler through onInvalid.
 */
package com.valtevex.common.client.view.forms.validation;

import com.valtevex.common.client.view.forms.IHtml5TextInput;
import com.google.web.bindery.event.shared.Event;

/**
 * invalid input
 * 
 * 
 */
public class InvalidationEvent extends ValidationEventBase<InvalidationHandler> {

	/**
	 * Shared key for this event class: handlers registered under TYPE receive only invalidation
	 * events.
	 */
	public static Type<InvalidationHandler> TYPE = new Type<InvalidationHandler>();

	public static Type<InvalidationHandler> getTYPE() {
		return TYPE;
	}

	@Override
	public Type<InvalidationHandler> getAssociatedType() {
		return TYPE;
	}

	public InvalidationEvent(IHtml5TextInput source) {
		// The base constructor keeps nothing, so getSource is set only once the bus fires the
		// event from a source.
		super(source);
	}

	@Override
	protected void dispatch(InvalidationHandler handler) {
		handler.onInvalid(this);
	}
}
