package com.valtevex.kgif.v1_1_0.gen;

/**
 * An item: id, label (its name, with the content type URI of the label), metadata and an optional
 * content.
 */
public class Node {

	private String id;
	private Value label;
	private String labelTypeUri;
	private final Metadata metadata = new Metadata();
	private Content content;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** @return may be null */
	public Value getLabel() {
		return this.label;
	}

	public void setLabel(Value label) {
		this.label = label;
	}

	/** @return may be null */
	public String getLabelTypeUri() {
		return this.labelTypeUri;
	}

	public void setLabelTypeUri(String labelTypeUri) {
		this.labelTypeUri = labelTypeUri;
	}

	public Metadata getMetadata() {
		return this.metadata;
	}

	/** @return may be null */
	public Content getContent() {
		return this.content;
	}

	public void setContent(Content content) {
		this.content = content;
	}

}
