package com.bratevo.framework.exception;

/** 
 * JobException for scripts
 *
 */
public class JobException extends Exception{
	

	/**
	 * Changing this value stops earlier serialized instances from deserializing.
	 */
	private static final long serialVersionUID = 8450028183842094554L;
	
	/** The error message. */
	private String errorMessage;
	
	/** The error id. */
	private String errorId;

	/**
	 * Gets the error message.
	 *
	 * @return the error message
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Gets the error id.
	 *
	 * @return the error id
	 */
	public String getErrorId() {
		return errorId;
	}
	
	/**
	 * Sets the error message.
	 *
	 * @param errorMessage the new error message
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Sets the error id.
	 *
	 * @param errorId the new error id
	 */
	public void setErrorId(String errorId) {
		this.errorId = errorId;
	}

	/**
	 * Instantiates a new job exception.
	 *
	 * @param errId the err id
	 * @param errMessage the err message
	 */
	public JobException(String errId,String errMessage){
		// Nothing is passed to the Exception superclass, so getMessage() returns null. Callers
		// must read getErrorMessage() and getErrorId() instead.
		this.errorId=errId;
		this.errorMessage=errMessage;
	}
	
}
