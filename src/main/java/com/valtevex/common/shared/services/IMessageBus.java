package com.valtevex.common.shared.services;

/**
 * Publishes messages to whoever handles them.
 */
public interface IMessageBus {

	void say(IMessage message);

}
