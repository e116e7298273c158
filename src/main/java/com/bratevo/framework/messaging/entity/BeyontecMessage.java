/*
 * Immutable carrier of a listener name, a message id and a text body. BeyontecMessageSender picks
 * the listener by getName, and toString prints all three fields.
 */
package com.bratevo.framework.messaging.entity;

/**
 * A message sent to the listener registered under its name.
 */
public class BeyontecMessage {

	private final String name;

	private final String messageId;

	private final String message;

	public BeyontecMessage(String name, String messageId, String message) {
		this.name = name;
		this.messageId = messageId;
		this.message = message;
	}

	public String getName() {
		return name;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		// The only place that reads messageId, since the class has no getter for it.
		return new StringBuilder("BeyontecMessage [name=").append(name).append(", messageId=").append(messageId)
				.append(", message=").append(message).append("]").toString();
	}
}
