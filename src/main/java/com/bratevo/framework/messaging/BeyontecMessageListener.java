package com.bratevo.framework.messaging;

import com.bratevo.framework.exception.MessagingException;
import com.bratevo.framework.messaging.entity.BeyontecMessage;

/**
 * Implemented by clients to receive the messages sent under the name they are registered with.
 */
public interface BeyontecMessageListener {

	/**
	 * Invoked for every message sent under the listener's name.
	 *
	 * @param messageId the message id
	 * @param message the message
	 * @return the listener's answer
	 */
	public Object onMessage(String messageId, BeyontecMessage message) throws MessagingException;
}
