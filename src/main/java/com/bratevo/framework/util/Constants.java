/*
 * Holds shared framework values: literal keys and status names for job records, plus messages and
 * settings looked up through FoundationUtils when the interface is initialised. Error entries are
 * arrays from getErrorMessage that callers index; TestService reads elements 0 and 1 of
 * INTERNAL_ERROR_OCCURED. Because every lookup runs once during initialisation, configuration must
 * be readable before the first access to a looked-up field, and later changes are not seen.
 */
package com.bratevo.framework.util;

/**
 * This interface is used to keep any Foundation related constants.
 */
public interface Constants {
	/**
	 * A literal compile-time constant, so reading it is inlined and does not trigger the lookups
	 * below.
	 */
	String NO_SUCH_PROPERTY = "NO_PROPERTY_FOUND";
	/**
	 * An exception from any lookup fails initialisation of the whole interface; later access to
	 * any looked-up field then fails as well.
	 */
	String[] NO_SUCH_KEY = FoundationUtils.getErrorMessage("bratevo.error.invalid.property");
	String[] INVALID_INPUT_PARAMS = FoundationUtils.getErrorMessage("bratevo.error.invalid.input");
	String[] ERROR_CONNECTING_SERVER = FoundationUtils.getErrorMessage("bratevo.error.connectivity.error");
	String[] INTERNAL_ERROR_OCCURED = FoundationUtils.getErrorMessage("bratevo.error.internal.error");
	String[] OPERATION_NOT_SUPPORTED = FoundationUtils.getErrorMessage("bratevo.error.unsupported.operation");
	String BEYONTEC_SCHEDULER_JOB = FoundationUtils.getProperty("bratevo.job.details.query");
	String BEYONTEC_SCHEDULER_JOB_UPDATE = FoundationUtils.getProperty("bratevo.job.update.details.query");
	String[] BEYONTEC_SCHEDULER_SETUP_ERROR = FoundationUtils.getErrorMessage("bratevo.error.job.setup");
	String[] DESTINATION_ERROR = FoundationUtils.getErrorMessage("bratevo.error.http.destination.error");
	String[] DESTINATION_ENCODING_ERROR = FoundationUtils.getErrorMessage("bratevo.error.http.destination.encoding");

	String EMAIL_FROM_ADDRESS = FoundationUtils.getProperty("bratevo.email.from.address");
	String EMAIL_FROM_USERNAME = FoundationUtils.getProperty("bratevo.email.from.username");
	String EMAIL_SERVER_NAME = FoundationUtils.getProperty("bratevo.email.server");
	String EMAIL_SERVER_PORT = FoundationUtils.getProperty("bratevo.email.port");
	/**
	 * parseBoolean yields true only for "true" in any case: "TRUE" gives true, while "yes" or a
	 * missing property gives false.
	 */
	boolean EMAIL_SERVER_SECURE = Boolean.parseBoolean(FoundationUtils.getProperty("bratevo.email.secure"));
	String[] EMAIL_ERROR_OCCURED = FoundationUtils.getErrorMessage("bratevo.error.email");
	/**
	 * Literal keys and status names that need no configuration.
	 */
	String BEYONTEC_JOB_NAME = "JOB_NAME";
	String BEYONTEC_JOB_NOTIFY_USERS = "users";
	String BEYONTEC_JOB_NOTIFY_USER_IDS = "NOTIFY_USER_IDS";
	String BEYONTEC_JOB_ID = "JOB_ID";
	String BEYONTEC_JOB_COMPLETE = "COMPLETE";
	String BEYONTEC_JOB_FAILED = "FAILED";
	String BEYONTEC_JOB_STATUS_ID_KEY = "JOB_STATUS_ID";
	String BEYONTEC_JOB_STATUS_INSERT = FoundationUtils.getProperty("bratevo.job.status.insert");
	String BEYONTEC_JOB_STATUS_UPDATE = FoundationUtils.getProperty("bratevo.job.status.update");
	String BEYONTEC_JOB_STATUS_COMPLETE = FoundationUtils.getProperty("bratevo.job.status.complete");
	String BEYONTEC_JOB_STATUS_FAILED = FoundationUtils.getProperty("bratevo.job.status.failure");
	String BEYONTEC_JOB_STATUS_ID = FoundationUtils.getProperty("bratevo.job.status.id");

}
