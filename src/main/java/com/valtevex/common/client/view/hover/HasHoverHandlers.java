package com.valtevex.common.client.view.hover;

import com.valtevex.common.shared.util.CommonAppState;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.web.bindery.event.shared.HandlerRegistration;

/**
 * Each implementor stores its last fired hover state, which lets HoverEvent suppress repeated
 * starts or repeated ends.
 */
public interface HasHoverHandlers extends IsWidget {

	/**
	 * The handler receives only the hover events fired from this object.
	 */
	HandlerRegistration addHoverHandler(HoverHandler handler);

	/**
	 * If two hovers are fired in series without a hover stop in between, we
	 * ignore events. We track the state by remembering the last hover state that
	 * has been fired.
	 * 
	 * @return {@link CommonAppState.Is} or |null| at the beginning. A Yes or No
	 *         if the last fired state was hovering or not hovering,
	 *         respectively.
	 */
	CommonAppState.Is getLastHoverFired();

	/**
	 * Set the last state (Yes or No) after HoverEvents are fired or received.
	 * 
	 * @param hoverState
	 */
	void setLastHoverFired(CommonAppState.Is hoverState);
}
