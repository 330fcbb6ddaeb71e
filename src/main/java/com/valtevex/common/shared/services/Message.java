/*
 * Carries a topic, payload and time to live fixed at construction; IMessage exposes the first two,
 * and only toString reads the time to live.
 */
package com.valtevex.common.shared.services;

public class Message implements IMessage {

	private final String topic;

	private final byte[] payload;

	private final long timeToLiveMs;

	/**
	 * @param timeToLiveMs how long the message stays relevant; -1 for no limit
	 */
	public Message(String topic, byte[] payload, long timeToLiveMs) {
		this.topic = topic;
		this.payload = payload;
		this.timeToLiveMs = timeToLiveMs;
	}

	@Override
	public String getTopic() {
		return this.topic;
	}

	@Override
	public byte[] getPayload() {
		return this.payload;
	}

	@Override
	public String toString() {
		// Shows the payload length, not its content, with 0 for null: "Message 't' (5 bytes, ttl
		// -1)".
		return "Message '" + this.topic + "' (" + (this.payload == null ? 0 : this.payload.length) + " bytes, ttl "
				+ this.timeToLiveMs + ")";
	}

}
