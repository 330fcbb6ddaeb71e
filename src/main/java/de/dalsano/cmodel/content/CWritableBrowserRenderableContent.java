package de.dalsano.cmodel.content;

import org.zallalix.base.value.XValue;

/**
 * A content that can be changed. A lastModified date of -1 means unknown.
 */
public interface CWritableBrowserRenderableContent extends CBrowserRenderableContent {

	void setContent(String contentString, String contentTypeUri, long lastModified);

	/**
	 * The content type follows from the type of the value.
	 *
	 * @return true if something changed
	 */
	boolean setContent(XValue contentValue, long lastModified);

	/**
	 * Copies value and content type.
	 *
	 * @return true if something changed
	 */
	boolean setContent(CBrowserRenderableContent content, long lastModified);

}
