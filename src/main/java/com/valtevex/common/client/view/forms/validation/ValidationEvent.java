/*
 * Event fired when an input's content is judged valid; dispatch passes it to each
 * ValidationHandler through onValid.
 */
package com.valtevex.common.client.view.forms.validation;

import com.valtevex.common.client.view.forms.IHtml5TextInput;
import com.google.web.bindery.event.shared.Event;

/**
 * 'clean' input. e.g. well-formatted numbers
 * 
 * 
 */
public class ValidationEvent extends ValidationEventBase<ValidationHandler> {

	/**
	 * Shared key for this event class: handlers registered under TYPE receive only validation
	 * events.
	 */
	public static Type<ValidationHandler> TYPE = new Type<ValidationHandler>();

	public static Type<ValidationHandler> getTYPE() {
		return TYPE;
	}

	@Override
	public Type<ValidationHandler> getAssociatedType() {
		return TYPE;
	}

	public ValidationEvent(IHtml5TextInput source) {
		// The base constructor keeps nothing, so getSource is set only once the bus fires the
		// event from a source.
		super(source);
	}

	@Override
	protected void dispatch(ValidationHandler handler) {
		handler.onValid(this);
	}
}
