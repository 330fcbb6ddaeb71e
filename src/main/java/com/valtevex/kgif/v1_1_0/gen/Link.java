package com.valtevex.kgif.v1_1_0.gen;

/**
 * A statement (subject, predicate, object), all three ids, with an id and metadata of its own.
 */
public class Link {

	private String id;
	private String subject;
	private String predicate;
	private String object;
	private final Metadata metadata = new Metadata();

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSubject() {
		return this.subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getPredicate() {
		return this.predicate;
	}

	public void setPredicate(String predicate) {
		this.predicate = predicate;
	}

	public String getObject() {
		return this.object;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public Metadata getMetadata() {
		return this.metadata;
	}

}
