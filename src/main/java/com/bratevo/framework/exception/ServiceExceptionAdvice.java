package com.bratevo.framework.exception;

import com.bratevo.framework.util.FoundationUtils;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Answers an ExceptionHandler thrown by a service with HTTP 500 and a JSON object of its id and
 * message.
 */
@RestControllerAdvice
public class ServiceExceptionAdvice {

	@org.springframework.web.bind.annotation.ExceptionHandler(ExceptionHandler.class)
	@ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
	public ObjectNode handle(ExceptionHandler ex) {
		ObjectNode error = FoundationUtils.createObjectNode();
		error.put("errorId", ex.getErrorId());
		error.put("errorMessage", ex.getErrorMessage());
		return error;
	}
}
