package com.bratevo.framework.messaging;

import com.bratevo.framework.exception.MessagingException;
import com.bratevo.framework.messaging.entity.BeyontecMessage;
import com.bratevo.framework.util.AppLogger;

import org.springframework.stereotype.Component;

/**
 * Hands a message, in this JVM, to the listener registered under the message's name.
 */
@Component
public class BeyontecMessageSender {

	private static final String CLASS_NAME = BeyontecMessageSender.class.getCanonicalName();

	/**
	 * Sends the message and returns what the listener answers.
	 *
	 * @param messageId the message id
	 * @param message the message
	 * @return the listener's answer
	 * @throws MessagingException when no listener is registered under the message's name
	 */
	public Object sendMessage(String messageId, BeyontecMessage message) throws MessagingException {
		AppLogger.writeLog(CLASS_NAME, new StringBuilder("Sending message--->").append(messageId).toString(), AppLogger.DEBUG);
		BeyontecMessageListener listener = BeyontecMessageReceiver.getListener(message.getName());
		if (listener == null) {
			throw new MessagingException(new StringBuilder("No listener registered for--->").append(message.getName()).toString());
		}
		return listener.onMessage(messageId, message);
	}
}
