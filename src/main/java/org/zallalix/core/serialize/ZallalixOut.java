package org.zallalix.core.serialize;

/**
 * Writes a tree of elements. Attributes follow {@link #open(String)}, then come either content or
 * child elements.
 */
public interface ZallalixOut {

	void open(String name);

	void attribute(String name, String value);

	void content(String text);

	void close(String name);

}
