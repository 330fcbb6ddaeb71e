package com.valtevex.kgif.v1_1_0;

import com.valtevex.kgif.v1_1_0.gen.Link;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.valtevex.kgif.v1_1_0.gen.Property;

import java.io.IOException;

/**
 * Receives a stream of KGIF entities: onStart once, then nodes, properties and links in any
 * order, then onEnd once.
 */
public interface IEntityHandler {

	/** @param generator a note on who produced the entities, may be null */
	void onStart(String generator) throws IOException;

	void onNode(Node node) throws IOException;

	void onProperty(Property property) throws IOException;

	void onLink(Link link) throws IOException;

	void onEnd() throws IOException;

}
