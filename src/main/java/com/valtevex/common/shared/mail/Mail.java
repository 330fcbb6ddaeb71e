package com.valtevex.common.shared.mail;

/**
 * An outgoing mail with an HTML body.
 */
public class Mail {

	/** what the mail reports on, e.g. "ClientError" */
	public final String category;

	public final String subject;

	public String messageTextHtml;

	public Mail(String category, String subject) {
		this.category = category;
		this.subject = subject;
	}

	@Override
	public String toString() {
		return "[" + this.category + "] " + this.subject;
	}

}
