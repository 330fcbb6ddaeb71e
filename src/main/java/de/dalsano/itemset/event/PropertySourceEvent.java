/*
 * Carries the same payload as PropertyEvent (property, change type, old and new content) but under
 * a separate TYPE. ItemSetListeners registers handlers for it with addHandlerToSource keyed by an
 * id, so they hear only events fired with that id as source. PropertyEvent handlers instead listen
 * to every source.
 */
package de.dalsano.itemset.event;

import com.google.web.bindery.event.shared.Event;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.itemset.IProperty;

import org.zallalix.core.model.delta.AtomicChangeType;

/**
 * A Property was added, removed or changed.
 * 
 * 
 */
public class PropertySourceEvent extends
		Event<PropertySourceEvent.PropertySourceEventHandler>
{

	public interface PropertySourceEventHandler
	{
		/**
		 * The method has the same name as in PropertyEventHandler, so a class implementing both
		 * handlers has two onPropertyEvent overloads that differ only by parameter type.
		 */
		void onPropertyEvent(PropertySourceEvent event);
	}

	public static final Type<PropertySourceEventHandler> TYPE = new Event.Type<PropertySourceEventHandler>();

	private final AtomicChangeType changeType;
	private final CBrowserRenderableContent newContent;
	private final CBrowserRenderableContent oldContent;
	private final IProperty property;

	public PropertySourceEvent(IProperty property, AtomicChangeType changeType,
			CBrowserRenderableContent oldContent, CBrowserRenderableContent newContent) {
		// The same assertion as in PropertyEvent: the property's writable content must hold a
		// non-null value when assertions are on.
		assert property.getWritableContent().getContentValue()!=null;
		this.property = property;
		this.changeType = changeType;
		this.oldContent = oldContent;
		this.newContent = newContent;
	}

	@Override
	protected void dispatch(PropertySourceEventHandler handler) {
		handler.onPropertyEvent(this);
	}

	@Override
	public final Event.Type<PropertySourceEventHandler> getAssociatedType() {
		return TYPE;
	}

	public AtomicChangeType getChangeType() {
		return this.changeType;
	}

	/**
	 * @return the new content
	 */
	public CBrowserRenderableContent getNewContent() {
		return this.newContent;
	}

	public CBrowserRenderableContent getOldContent() {
		return this.oldContent;
	}

	public IProperty getProperty() {
		return this.property;
	}

	@Override
	public String toString() {
		// Prints the change type, a space, then the property, exactly as PropertyEvent does.
		return this.changeType+" "+this.property;
	}

}
