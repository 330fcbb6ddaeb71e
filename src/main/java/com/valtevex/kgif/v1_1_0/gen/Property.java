package com.valtevex.kgif.v1_1_0.gen;

/**
 * A value stored under a key for an entity, with an id and metadata of its own.
 */
public class Property {

	private String id;
	private String entity;
	private String key;
	private Value value;
	private String valueTypeUri;
	private final Metadata metadata = new Metadata();

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** @return the id of the entity the property belongs to */
	public String getEntity() {
		return this.entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getKey() {
		return this.key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Value getValue() {
		return this.value;
	}

	public void setValue(Value value) {
		this.value = value;
	}

	/** @return the content type URI of the value, may be null */
	public String getValueTypeUri() {
		return this.valueTypeUri;
	}

	public void setValueTypeUri(String valueTypeUri) {
		this.valueTypeUri = valueTypeUri;
	}

	public Metadata getMetadata() {
		return this.metadata;
	}

}
