package de.dalsano.cmodel.fact;

import org.zallalix.base.Base;
import org.zallalix.base.XId;

/**
 * Attribute ids of the fact model. They name the fields of stored objects, so they are part of the
 * file format.
 */
public class VocabularyCModel {

	/** What a stored object represents; stored under {@link #ATTRIBUTE_TYPE} by name. */
	public enum Type {
		Item, Property, Statement
	}

	public static final XId ATTRIBUTE_CONTENT_LENGTH = Base.toId("cmodel-contentLength");

	public static final XId ATTRIBUTE_CONTENT_TYPE_URI = Base.toId("cmodel-contentTypeUri");

	public static final XId ATTRIBUTE_CONTENT_VALUE = Base.toId("cmodel-contentValue");

	public static final XId ATTRIBUTE_CREATED_BY = Base.toId("cmodel-createdBy");

	public static final XId ATTRIBUTE_CREATION_DATE = Base.toId("cmodel-creationDate");

	public static final XId ATTRIBUTE_CREATION_SOURCE = Base.toId("cmodel-creationSource");

	public static final XId ATTRIBUTE_LAST_MODIFIED = Base.toId("cmodel-lastModified");

	public static final XId ATTRIBUTE_TYPE = Base.toId("cmodel-type");

	public static final XId ATTRIBUTE_VALUE_IS_REFERENCE_VALUE = Base.toId("cmodel-isReference");

}
