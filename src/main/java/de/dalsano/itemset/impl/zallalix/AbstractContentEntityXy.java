/*
 * Stores an entity's content as fields of its backing Zallalix object. The content type URI and
 * value are read directly from those fields. Every write goes to the item set's Zallalix wrapper,
 * together with the backing object and a caller-supplied last-modified time. The entity acts as
 * its own readable and writable content view. The String and byte[] setters call the wrapper
 * directly, while the XValue-only and content-copying setters first resolve a type URI and then
 * call the XValue-plus-type setter.
 */
package de.dalsano.itemset.impl.zallalix;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.content.CWritableBrowserRenderableContent;
import de.dalsano.cmodel.content.Contents;
import de.dalsano.cmodel.content.ZallalixContentType;
import de.dalsano.cmodel.fact.IHasContent;
import de.dalsano.cmodel.fact.IHasWritableContent;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.cmodel.fact.impl.AttributeContentUtils;
import de.dalsano.cmodel.util.ZallalixUtils;

import org.zallalix.base.rmof.XWritableObject;
import org.zallalix.base.value.XValue;

/**
 * Abstract class to be extended by any {@link EntityXy} that can carry content.
 */
public abstract class AbstractContentEntityXy extends EntityXy implements CWritableBrowserRenderableContent, IHasContent, IHasWritableContent {
	
	AbstractContentEntityXy(ItemSetXy model, XWritableObject object) {
		super(model, object);
	}
	
	@Override
	public CBrowserRenderableContent getContent() {
		// Returns this entity itself, so readers see the live fields of the backing object rather
		// than a copy.
		return this;
	}
	
	@Override
	public String getContentTypeUri() {
		return ZallalixUtils.getStringProperty(this.xobject, VocabularyCModel.ATTRIBUTE_CONTENT_TYPE_URI);
	}
	
	public long getContentLength() {
		return AttributeContentUtils.getContentLength(this);
	}
	
	@Override
	public XValue getContentValue() {
		return getAttribute(VocabularyCModel.ATTRIBUTE_CONTENT_VALUE);
	}
	
	@Override
	public String getContentAsString() {
		return Contents.getContentAsString(getContentValue());
	}
	
	public byte[] getContentAsBytes() {
		return Contents.getContentAsBytes(getContentValue());
	}
	
	@Override
	public void setContent(String contentString, String contentTypeUri, long lastModified) {
		assert contentString != null;
		assert contentTypeUri != null;
		// The asserts only run when assertions are enabled; without them, null arguments reach the
		// wrapper unchecked.
		this.itemSet.zallalixWrapper.setContent(contentString, contentTypeUri, this.xobject, lastModified);
	}
	
	public void setContent(byte[] contentBytes, String contentTypeUri, long lastModified) {
		assert contentBytes != null;
		assert contentTypeUri != null;
		this.itemSet.zallalixWrapper.setContent(contentBytes, contentTypeUri, this.xobject, lastModified);
	}
	
	public boolean setContent(XValue contentValue, String contentTypeUri, long lastModified) {
		assert contentValue != null;
		assert contentTypeUri != null;
		// Only this overload also rejects an empty type URI, and both the XValue-only and the
		// content-copying setters pass through it. The wrapper's boolean is returned unchanged.
		assert contentTypeUri.length() > 0;
		return this.itemSet.zallalixWrapper.setContent(contentValue, contentTypeUri, this.xobject, lastModified);
	}
	
	@Override
	public boolean setContent(XValue contentValue, long lastModified) {
		assert contentValue != null;
		// The type URI is derived from the value's Zallalix type, not taken from any previously
		// stored content type.
		return setContent(contentValue, ZallalixContentType.toZallalixTypeUri(contentValue.getType()), lastModified);
	}
	
	@Override
	public CWritableBrowserRenderableContent getWritableContent() {
		return this;
	}
	
	@Override
	public boolean setContent(CBrowserRenderableContent content, long lastModified) {
		assert content != null;
		// Only the value and type URI are copied from the source content; the last-modified time
		// is the caller's, not the source's.
		return setContent(content.getContentValue(), content.getContentTypeUri(), lastModified);
	}
	
}
