/*
 * Receives a raw MIME mail as the body of an HTTP POST, parses it with JavaMail and logs its
 * sender, content type and, for multipart mails, each body part. Nothing is stored and no response
 * body is written. A MessagingException while parsing is logged and swallowed, while an
 * IOException from reading the request propagates to the container.
 */
package com.valtevex.common.server.mail;

import java.io.IOException;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Handles incoming mails posted to this servlet
 */
public class MailHandlerServlet extends HttpServlet {

	private static Logger log = LoggerFactory.getLogger(MailHandlerServlet.class);

	private static final long serialVersionUID = -3448100095736660493L;

	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		log.info("Handle incoming mail GA?category=stats&action=incomingMail");
		Properties props = new Properties();
		// getDefaultInstance hands back a process-wide shared Session; empty properties are enough
		// here because the session is only used to parse the message, never to send one.
		Session session = Session.getDefaultInstance(props, null);
		try {
			MimeMessage message = new MimeMessage(session, req.getInputStream());
			log.debug("From " + message.getFrom());
			log.debug("Content-Type: " + message.getContentType());

			// a single-part mail has its text as content, not parts
			if(message.getContent() instanceof Multipart) {
				Multipart multipart = (Multipart)message.getContent();
				log.debug(multipart.getCount() + " parts");
				for(int i = 0; i < multipart.getCount(); i++) {
					log.debug("part " + i + ": " + multipart.getBodyPart(i));
				}
			}

		} catch(MessagingException e) {
			// Only parse failures end up here, so the client still receives a normal response
			// without a body.
			log.error("Error receiving mail", e);
		}
	}

}
