package org.zallalix.core.serialize;

import java.util.List;

/**
 * A parsed element: a name, attributes, child elements and text content.
 */
public interface ZallalixElement {

	String getName();

	/** @return the attribute value, null if there is none */
	String getAttribute(String name);

	List<ZallalixElement> getChildren();

	/** @return the text content, "" if there is none */
	String getContent();

}
