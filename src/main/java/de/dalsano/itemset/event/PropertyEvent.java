/*
 * Reports that a property was added, removed or changed, carrying the property, the kind of change
 * and the content before and after, over a GWT event bus. Handlers register under TYPE, and
 * dispatch calls onPropertyEvent. PropertySourceEvent has the same shape but its own TYPE, so
 * handlers of one never receive the other.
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
public class PropertyEvent extends Event<PropertyEvent.PropertyEventHandler>
{

	public interface PropertyEventHandler
	{
		void onPropertyEvent(PropertyEvent event);
	}

	public static final Type<PropertyEventHandler> TYPE = new Event.Type<PropertyEventHandler>();

	private final AtomicChangeType changeType;
	private final CBrowserRenderableContent newContent;
	private final CBrowserRenderableContent oldContent;
	private final IProperty property;

	public PropertyEvent(IProperty property, AtomicChangeType changeType,
			CBrowserRenderableContent oldContent, CBrowserRenderableContent newContent) {
		// With assertions enabled, the property must have writable content with a non-null value,
		// and a null property throws NullPointerException here. With assertions off, nothing is
		// checked.
		assert property.getWritableContent().getContentValue()!=null;
		this.property = property;
		this.changeType = changeType;
		this.oldContent = oldContent;
		this.newContent = newContent;
	}

	@Override
	protected void dispatch(PropertyEventHandler handler) {
		handler.onPropertyEvent(this);
	}

	@Override
	public final Event.Type<PropertyEventHandler> getAssociatedType() {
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
		// Prints the change type, a space, then the property.
		return this.changeType+" "+this.property;
	}

}
