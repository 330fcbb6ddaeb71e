package com.valtevex.common.shared.services;

/**
 * A message on the {@link IMessageBus}: a topic and a binary payload.
 */
public interface IMessage {

	String getTopic();

	byte[] getPayload();

}
