package com.valtevex.common.server.services;

import com.valtevex.common.shared.services.IMessage;
import com.valtevex.common.shared.services.IMessageBus;

import java.nio.charset.StandardCharsets;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * The message bus of a single local server, where no other instance listens: it writes each
 * message to the log.
 */
public class LoggingMessageBus implements IMessageBus {

	private static final Logger log = LoggerFactory.getLogger(LoggingMessageBus.class);

	@Override
	public void say(IMessage message) {
		byte[] payload = message.getPayload();
		log.info("Message on '" + message.getTopic() + "': "
				+ (payload == null ? "" : new String(payload, StandardCharsets.UTF_8)));
	}

}
