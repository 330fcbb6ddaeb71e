package com.valtevex.common.server.services;

/**
 * dirty helper enum
 */
public enum ServerServices {
	/**
	 * Single constant naming the mail service.
	 */
	MailService
}
