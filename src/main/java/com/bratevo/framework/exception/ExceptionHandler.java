package com.bratevo.framework.exception;

/**
 * ExceptionHandler thrown by services. The caller gets only its error id and message, as an HTTP
 * 500 answer written by ServiceExceptionAdvice.
 *
 */
public class ExceptionHandler extends RuntimeException{

	private static final long serialVersionUID = -4915570406618127311L;

	/** The error message. */
	private final String errorMessage;

	/** The error id. */
	private final String errorId;

	/**
	 * Instantiates a new exception handler.
	 *
	 * @param errId the err id
	 * @param errMessage the err message
	 */
	public ExceptionHandler(String errId,String errMessage){
		super(errMessage);
		this.errorId=errId;
		this.errorMessage=errMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getErrorId() {
		return errorId;
	}
}
