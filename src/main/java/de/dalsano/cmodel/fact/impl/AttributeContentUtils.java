package de.dalsano.cmodel.fact.impl;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.content.Contents;
import de.dalsano.cmodel.fact.IHasReadableAttributes;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.cmodel.util.ZallalixUtils;

import org.zallalix.base.value.XValue;

/**
 * Content helpers for entities that keep their content in attributes.
 */
public class AttributeContentUtils {

	/**
	 * @return the stored content length attribute if set, else the byte length of the content
	 *         value, 0 for no content
	 */
	public static <T extends IHasReadableAttributes & CBrowserRenderableContent> long getContentLength(T entity) {
		XValue length = entity.getAttribute(VocabularyCModel.ATTRIBUTE_CONTENT_LENGTH);
		if (length != null) {
			return ZallalixUtils.toLong(length);
		}
		byte[] bytes = Contents.getContentAsBytes(entity.getContentValue());
		return bytes == null ? 0 : bytes.length;
	}

}
