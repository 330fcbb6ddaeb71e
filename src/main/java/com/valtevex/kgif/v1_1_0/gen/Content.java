package com.valtevex.kgif.v1_1_0.gen;

/**
 * A text attached to a node, e.g. wiki text: parse type "jspwiki+dwz", content type "text/plain".
 */
public class Content {

	private String parseType;
	private String contentType;
	private String content;

	public String getParseType() {
		return this.parseType;
	}

	public void setParseType(String parseType) {
		this.parseType = parseType;
	}

	public String getContentType() {
		return this.contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
