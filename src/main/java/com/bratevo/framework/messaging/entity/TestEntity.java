package com.bratevo.framework.messaging.entity;

/**
 * Sample payload sent by TestService.
 */
public class TestEntity {

	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
