package com.valtevex.common.client.view.forms.validation;

import com.valtevex.common.client.view.forms.IHtml5TextInput;
import com.google.web.bindery.event.shared.Event;

abstract class ValidationEventBase<H> extends Event<H> {

	/**
	 * @return fired source is always of type {@link IHtml5TextInput}
	 */
	@Override
	public IHtml5TextInput getSource() {
		// Before the event is fired this returns null. A source that is not an IHtml5TextInput
		// causes a ClassCastException.
		return (IHtml5TextInput) super.getSource();
	}

	/**
	 * The source is set by the event bus when the event is fired from a
	 * source.
	 */
	public ValidationEventBase(IHtml5TextInput source) {
		super();
	}

}
