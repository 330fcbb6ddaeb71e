package com.valtevex.common.server.services.crashreport;

import com.valtevex.common.shared.mail.Mail;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Error mails of a local server, which has no mail transport: each mail is written to the log.
 */
public class LoggingErrorMailService implements ISendErrorMailService {

	private static final Logger log = LoggerFactory.getLogger(LoggingErrorMailService.class);

	@Override
	public Mail createMailToAdmins(String category, String subject) {
		return new Mail(category, subject);
	}

	@Override
	public void sendMail(Mail mail, boolean toAdmins, boolean b) {
		log.info("Mail" + (toAdmins ? " to admins" : "") + " " + mail + "\n" + mail.messageTextHtml);
	}

}
