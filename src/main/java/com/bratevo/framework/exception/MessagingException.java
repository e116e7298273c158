package com.bratevo.framework.exception;

/**
 * MessagingException thrown by message listeners and by a send that cannot be delivered.
 *
 */
public class MessagingException extends Exception{

	private static final long serialVersionUID = -2285417064405290513L;

	/**
	 * Instantiates a new messaging exception.
	 *
	 * @param message the message
	 */
	public MessagingException(String message){
		super(message);
	}
}
