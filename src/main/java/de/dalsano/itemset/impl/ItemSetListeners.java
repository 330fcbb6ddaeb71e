/*
 * Static helpers that register handlers for the six item-set event types on a GWT EventBus and
 * return the HandlerRegistration, whose removeHandler undoes the registration. Each kind has a
 * global form using addHandler, which hears events of that type from any source, and an id-scoped
 * form using addHandlerToSource, which hears only events fired with that id as source. For
 * properties and statements, the id-scoped forms bind the separate Source event types, so only
 * PropertySourceEvent or StatementSourceEvent fired from that id reaches them.
 */
package de.dalsano.itemset.impl;

import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.HandlerRegistration;

import de.dalsano.itemset.event.AttributeEvent;
import de.dalsano.itemset.event.AttributeEvent.AttributeEventHandler;
import de.dalsano.itemset.event.ItemEvent;
import de.dalsano.itemset.event.ItemEvent.ItemEventHandler;
import de.dalsano.itemset.event.PropertyEvent;
import de.dalsano.itemset.event.PropertyEvent.PropertyEventHandler;
import de.dalsano.itemset.event.PropertySourceEvent;
import de.dalsano.itemset.event.PropertySourceEvent.PropertySourceEventHandler;
import de.dalsano.itemset.event.StatementEvent;
import de.dalsano.itemset.event.StatementEvent.StatementEventHandler;
import de.dalsano.itemset.event.StatementSourceEvent;
import de.dalsano.itemset.event.StatementSourceEvent.StatementSourceEventHandler;

import org.zallalix.base.XId;

/**
 * Helper to register various listeners.
 * 
 * 
 */
public class ItemSetListeners {

	public static HandlerRegistration addAttributeListener(EventBus eventBus, AttributeEventHandler attributeListener) {
		return eventBus.addHandler(AttributeEvent.TYPE, attributeListener);
	}
	
	/**
	 * Uses the attribute id as source, so only AttributeEvents fired with that same attribute id
	 * reach this handler. Both forms share AttributeEvent.TYPE.
	 */
	public static HandlerRegistration addAttributeListener(EventBus eventBus, AttributeEventHandler attributeListener, XId attributeId) {
		return eventBus.addHandlerToSource(AttributeEvent.TYPE, attributeId, attributeListener);
	}
	
	public static HandlerRegistration addItemListener(EventBus eventBus, ItemEventHandler itemListener) {
		return eventBus.addHandler(ItemEvent.TYPE, itemListener);
	}
	
	/**
	 * Item events use one type for both forms. This form hears only events fired with itemId as
	 * source.
	 */
	public static HandlerRegistration addItemListener(EventBus eventBus, ItemEventHandler itemListener, XId itemId) {
		return eventBus.addHandlerToSource(ItemEvent.TYPE, itemId, itemListener);
	}
	
	public static HandlerRegistration addPropertyListener(EventBus eventBus, PropertyEventHandler propertyListener) {
		return eventBus.addHandler(PropertyEvent.TYPE, propertyListener);
	}

	/**
	 * Despite the shared name, this overload takes a PropertySourceEventHandler and binds
	 * PropertySourceEvent.TYPE, so plain PropertyEvents never reach it.
	 */
	public static HandlerRegistration addPropertyListener(EventBus eventBus, PropertySourceEventHandler listener, XId id) {
		return eventBus.addHandlerToSource(PropertySourceEvent.TYPE, id, listener);
	}
	
	public static HandlerRegistration addStatementListener(EventBus eventBus, StatementEventHandler statementListener) {
		return eventBus.addHandler(StatementEvent.TYPE, statementListener);
	}

	/**
	 * Binds StatementSourceEvent.TYPE rather than StatementEvent.TYPE, so only
	 * StatementSourceEvents fired from id reach the listener.
	 */
	public static HandlerRegistration addStatementListener(EventBus eventBus, StatementSourceEventHandler listener,
			XId id) {
		return eventBus.addHandlerToSource(StatementSourceEvent.TYPE, id, listener);
		
	}
	
}
