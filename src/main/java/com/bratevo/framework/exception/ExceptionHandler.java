package com.bratevo.framework.exception;

/**
 * ExceptionHandler thrown by services. The caller gets only its error id and message, as an HTTP
 * 500 answer written by ServiceExceptionAdvice.
 *
 */
public class ExceptionHandler extends CoreException{

	private static final long serialVersionUID = -4915570406618127311L;

	/**
	 * Instantiates a new exception handler.
	 *
	 * @param errId the err id
	 * @param errMessage the err message
	 */
	public ExceptionHandler(String errId,String errMessage){
		super(errId,errMessage);
	}
}
