/*
 * Hover start and hover end events for widgets, fired on the app event bus with the widget as
 * source. registerHoverEventsOn turns DOM mouse-over and mouse-out into these events. The fire
 * methods check the widget's own last-fired state and drop repeats, so handlers see starts and
 * ends alternating, beginning with either.
 */
package com.valtevex.common.client.view.hover;

import com.valtevex.common.client.ClientApp;
import com.valtevex.common.shared.util.CommonAppState;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.user.client.ui.Widget;
import com.google.web.bindery.event.shared.Event;
import com.google.web.bindery.event.shared.HandlerRegistration;

/**
 * Hover - Event AKA "mouse over"
 * 
 * 
 */
public class HoverEvent extends Event<HoverHandler> {

    /**
     * The browser mouse event that led to this hover change.
     */
    private final NativeEvent cause;
    private final boolean hoverStart;

    public HoverEvent(NativeEvent cause, boolean hoverStart) {
        this.cause = cause;
        this.hoverStart = hoverStart;
    }

    public NativeEvent getCause() {
        return this.cause;
    }

    public boolean isHoverStart() {
        return this.hoverStart;
    }

    public boolean isHoverEnd() {
        return !this.hoverStart;
    }

    public static Type<HoverHandler> TYPE = new Type<HoverHandler>();

    public static Type<HoverHandler> getTYPE() {
        return TYPE;
    }

    @Override
    public Type<HoverHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    public Widget getSource() {
        return (Widget) super.getSource();
    }

    @Override
    protected void dispatch(HoverHandler handler) {
        handler.onHoverChange(this);
    }

    /**
     * register handlers for hover-start event AKA mouse over vs. hover-end AKA
     * "mouse out"
     * 
     * @param hhh
     */
    public static void registerHoverEventsOn(HasHoverHandlers hhh) {
        hhh.asWidget().addDomHandler(new MouseOverHandler() {
            @Override
            public void onMouseOver(MouseOverEvent event) {
                // Requires asWidget() to return the object itself, since the DOM event's source is
                // the widget the handler was added to and is cast back here.
                HasHoverHandlers hhh = (HasHoverHandlers) event.getSource();
                HoverEvent.fireHoverStartFromSource(hhh, event.getNativeEvent());
            }
        }, MouseOverEvent.getType());

        hhh.asWidget().addDomHandler(new MouseOutHandler() {
            @Override
            public void onMouseOut(MouseOutEvent event) {
                HasHoverHandlers hhh = (HasHoverHandlers) event.getSource();
                HoverEvent.fireHoverEndFromSource(hhh, event.getNativeEvent());
            }
        }, MouseOutEvent.getType());

    }

    public static void fireHoverStartFromSource(HasHoverHandlers source, NativeEvent cause) {
        // Fires when the last state is null or No; a second mouse-over without a mouse-out
        // between, such as one bubbling up from a child element, is dropped.
        if (source.getLastHoverFired() != CommonAppState.Is.Yes) {
            ClientApp.getEventBus().fireEventFromSource(new HoverEvent(cause, true), source);
            // Stored after firing, so a handler reading getLastHoverFired during dispatch still
            // sees the earlier state.
            source.setLastHoverFired(CommonAppState.Is.Yes);
        }
    }

    public static void fireHoverEndFromSource(HasHoverHandlers source, NativeEvent cause) {
        // Mirrors the start case: fires when the last state is null or Yes, so repeated mouse-outs
        // give one end event.
        if (source.getLastHoverFired() != CommonAppState.Is.No) {
            ClientApp.getEventBus().fireEventFromSource(new HoverEvent(cause, false), source);
            source.setLastHoverFired(CommonAppState.Is.No);
        }
    }

    public static HandlerRegistration addHandler(Object source, HoverHandler handler) {
        // Handlers receive only events fired with this same object as source, such as the
        // HasHoverHandlers passed to the fire methods.
        return ClientApp.getEventBus().addHandlerToSource(TYPE, source, handler);
    }
}
