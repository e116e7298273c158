package com.bratevo.framework.exception;

/**
 * CoreException raised by the framework's utilities. It is unchecked, because Constants calls
 * methods that declare it from its field initializers.
 *
 */
public class CoreException extends RuntimeException{

	private static final long serialVersionUID = 3612519734408311052L;

	/** The error id. */
	private final String errorId;

	/**
	 * Instantiates a new core exception.
	 *
	 * @param errId the err id
	 * @param errMessage the err message
	 */
	public CoreException(String errId,String errMessage){
		super(errMessage);
		this.errorId=errId;
	}

	public String getErrorMessage() {
		return getMessage();
	}

	public String getErrorId() {
		return errorId;
	}
}
