package com.valtevex.kgif.v1_1_0.gen;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attributes of an entity, keyed by attribute id, in insertion order.
 */
public class Metadata {

	private final Map<String, Value> attributes = new LinkedHashMap<String, Value>();

	/** @return the live map */
	public Map<String, Value> getAttributes() {
		return this.attributes;
	}

}
