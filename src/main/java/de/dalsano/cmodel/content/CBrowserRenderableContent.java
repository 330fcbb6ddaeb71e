package de.dalsano.cmodel.content;

import org.zallalix.base.value.XValue;

/**
 * A typed content value that a browser can render: a Zallalix value plus a content type URI.
 */
public interface CBrowserRenderableContent {

	/** @return the value, null if there is no content */
	XValue getContentValue();

	String getContentTypeUri();

	/** @return the content as text, null if there is no content */
	String getContentAsString();

}
