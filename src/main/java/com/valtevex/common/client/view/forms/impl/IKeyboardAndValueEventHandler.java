package com.valtevex.common.client.view.forms.impl;

import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.EventListener;

/**
 * A helper to which a text widget forwards its raw browser events (keys, blur) and value changes.
 */
public interface IKeyboardAndValueEventHandler extends EventListener, ValueChangeHandler<String> {

}
