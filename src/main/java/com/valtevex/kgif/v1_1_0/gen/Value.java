package com.valtevex.kgif.v1_1_0.gen;

import java.util.ArrayList;
import java.util.List;

/**
 * A typed value. The type is the name of a zallalix ValueType ("String", "Long", "Id", "IdSet",
 * ...); a scalar has its text, a collection its entries.
 */
public class Value {

	private final String type;
	private final String text;
	private final List<String> entries = new ArrayList<String>();

	/** @param text null for collections */
	public Value(String type, String text) {
		this.type = type;
		this.text = text;
	}

	public String getType() {
		return this.type;
	}

	/** @return the text of a scalar, null for collections and the Null type */
	public String getText() {
		return this.text;
	}

	/** @return the entries of a collection, as a live list */
	public List<String> getEntries() {
		return this.entries;
	}

}
