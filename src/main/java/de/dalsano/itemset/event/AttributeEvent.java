/*
 * Carries one attribute change on an entity, namely the entity id, the attribute id, the old value
 * and the new value, through a GWT web.bindery event bus. Listeners implement
 * AttributeEventHandler. The bus matches them by the shared TYPE key and calls dispatch, which
 * hands the event to onAttributeEvent.
 */
package de.dalsano.itemset.event;

import com.google.web.bindery.event.shared.Event;

import org.zallalix.base.XId;
import org.zallalix.base.value.XValue;

public class AttributeEvent extends Event<AttributeEvent.AttributeEventHandler>
{

	public interface AttributeEventHandler
	{
		void onAttributeEvent(AttributeEvent event);
	}

	/**
	 * Single shared routing key for these events. getAssociatedType returns it, so firing and
	 * registering under TYPE meet on the same key.
	 */
	public static final Type<AttributeEventHandler> TYPE = new Event.Type<AttributeEventHandler>();

	private final XId attributeId;
	private final XId entityId;
	private final XValue newValue;
	private final XValue oldValue;

	/**
	 * Entity and attribute ids are required, but this is checked only when assertions are enabled.
	 * Old and new values are not checked, so either may be null.
	 */
	public AttributeEvent(XId entityId, XId attributeId, XValue oldValue, XValue newValue) {
		assert entityId!=null;
		assert attributeId!=null;
		this.entityId = entityId;
		this.attributeId = attributeId;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	@Override
	protected void dispatch(AttributeEventHandler handler) {
		handler.onAttributeEvent(this);
	}

	@Override
	public final Event.Type<AttributeEventHandler> getAssociatedType() {
		return TYPE;
	}

	public XId getAttributeId() {
		return this.attributeId;
	}

	public XId getEntityId() {
		return this.entityId;
	}

	public XValue getNewValue() {
		return this.newValue;
	}

	public XValue getOldValue() {
		return this.oldValue;
	}

	@Override
	public String toString() {
		// Shows only the entity and the new value: entity e1 with value v prints e1='v'. The
		// attribute id and the old value are left out.
		return this.entityId+"="+"'"+this.newValue+"'";
	}
}
