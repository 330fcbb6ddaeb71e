/*
 * Sets or clears a widget's focus in a deferred command, so it takes effect after the current
 * event handling returns.
 */
package com.valtevex.common.client.view.forms.utils;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.ui.FocusWidget;

public class FocusUtils {

	public static void setFocus(final FocusWidget w, final boolean focused) {
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

			@Override
			public void execute() {
				w.setFocus(focused);
			}
		});

	}

}
