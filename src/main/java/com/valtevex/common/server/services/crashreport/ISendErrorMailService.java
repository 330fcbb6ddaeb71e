/*
 * Creates and sends admin error mails; error reporters resolve it from configuration.
 */
package com.valtevex.common.server.services.crashreport;

import com.valtevex.common.shared.mail.Mail;

public interface ISendErrorMailService {

	Mail createMailToAdmins(String category, String subject);

	void sendMail(Mail mail, boolean toAdmins, boolean b);

}
