package de.dalsano.cmodel.content.impl;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.content.CWritableBrowserRenderableContent;
import de.dalsano.cmodel.content.Contents;
import de.dalsano.cmodel.content.ZallalixContentType;

import java.io.Serializable;

import org.zallalix.base.value.XV;
import org.zallalix.base.value.XValue;

/**
 * A content held in memory: one value, with a content type that is either given or follows from
 * the type of the value.
 */
public class BrecNativeZallalixValue implements CWritableBrowserRenderableContent, Serializable {

	private static final long serialVersionUID = 1L;

	private XValue value;
	/** null: derived from the value */
	private String contentTypeUri;

	/** @param value may be null */
	public BrecNativeZallalixValue(XValue value) {
		this(value, null);
	}

	/**
	 * @param value may be null
	 * @param contentTypeUri null to derive it from the value
	 */
	public BrecNativeZallalixValue(XValue value, String contentTypeUri) {
		this.value = value;
		this.contentTypeUri = contentTypeUri;
	}

	@Override
	public XValue getContentValue() {
		return this.value;
	}

	@Override
	public String getContentTypeUri() {
		if (this.contentTypeUri != null || this.value == null) {
			return this.contentTypeUri;
		}
		return ZallalixContentType.toZallalixTypeUri(this.value.getType());
	}

	@Override
	public String getContentAsString() {
		return Contents.getContentAsString(this.value);
	}

	@Override
	public void setContent(String contentString, String contentTypeUri, long lastModified) {
		this.value = XV.toValue(contentString);
		this.contentTypeUri = contentTypeUri;
	}

	@Override
	public boolean setContent(XValue contentValue, long lastModified) {
		boolean changed = contentValue == null ? this.value != null : !contentValue.equals(this.value);
		this.value = contentValue;
		this.contentTypeUri = null;
		return changed;
	}

	@Override
	public boolean setContent(CBrowserRenderableContent content, long lastModified) {
		String oldType = getContentTypeUri();
		boolean changed = setContent(content.getContentValue(), lastModified);
		this.contentTypeUri = content.getContentTypeUri();
		return changed || (oldType == null ? this.contentTypeUri != null : !oldType.equals(this.contentTypeUri));
	}

	@Override
	public String toString() {
		return getContentAsString();
	}

}
