/*
 * Carries a change to one item's content through a GWT event bus: the item id plus the old and new
 * renderable content. Handlers implementing ItemEventHandler are found through TYPE and receive
 * the event through dispatch.
 */
package de.dalsano.itemset.event;

import com.google.web.bindery.event.shared.Event;

import de.dalsano.cmodel.content.CBrowserRenderableContent;

import org.zallalix.base.XId;

/**
 * An Item was changed.
 * 
 * 
 */
public class ItemEvent extends Event<ItemEvent.ItemEventHandler>
{

	public interface ItemEventHandler
	{
		void onItemEvent(ItemEvent event);
	}

	/**
	 * Shared routing key. Every ItemEvent reports it from getAssociatedType, so handlers added
	 * under it receive all item events.
	 */
	public static final Type<ItemEventHandler> TYPE = new Event.Type<ItemEventHandler>();

	private final XId itemId;
	private final CBrowserRenderableContent newContent;
	private final CBrowserRenderableContent oldContent;

	/**
	 * No argument is checked, so the item id and either content may be null.
	 */
	public ItemEvent(XId itemId, CBrowserRenderableContent oldContent,
			CBrowserRenderableContent newContent) {
		this.itemId = itemId;
		this.oldContent = oldContent;
		this.newContent = newContent;
	}

	@Override
	protected void dispatch(ItemEventHandler handler) {
		handler.onItemEvent(this);
	}

	@Override
	public final Event.Type<ItemEventHandler> getAssociatedType() {
		return TYPE;
	}

	public XId getItemId() {
		return this.itemId;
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

	@Override
	public String toString() {
		// Shows the item id and the new content only, in the form id='content'. The old content is
		// omitted.
		return this.itemId+"="+"'"+this.newContent+"'";
	}
}
