package com.bratevo.framework.util;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This interface is used for logging purposes within the project 
 */
public interface AppLogger {
	/**
	 * All classes share this one logger, so the className argument is the only per-class marker in
	 * the output.
	 */
	Logger log = LogManager.getLogger(AppLogger.class.getCanonicalName());
	String DEBUG = "debug", WARN = "warn", INFO = "info", ERROR = "error";

	/**
	 * Used for printing the logs. The 'level' specifies the log level {@link #DEBUG} 
	 * {@link #WARN} {@link #INFO} {@link #ERROR}; any other level is logged as info
	 * @param className : Name of the class where logging is required. This is required for easy debugging of code
	 * @param message : Specifies what needs to be printed in the log
	 * @param level : the level (code level) of logging 
	 */
	public static void writeLog(String className, String message, String level) {

		// Levels match without regard to case, so "Error" logs as error. Any unknown level, such
		// as "trace", falls through to info. A null level throws NullPointerException.
		switch (level.toLowerCase()) {
		case ERROR:
			if (log.isErrorEnabled()) {
				// The message is built only after the level check, so disabled levels cost no
				// string building. For example, "com.x.Foo--->started".
				log.error(new StringBuilder(String.valueOf(className)).append("--->").append(message).toString());
			}
			break;
		case WARN:
			if (log.isWarnEnabled()) {
				log.warn(new StringBuilder(String.valueOf(className)).append("--->").append(message).toString());
			}
			break;
		case DEBUG:
			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder(String.valueOf(className)).append("--->").append(message).toString());
			}
			break;
		default:
			if (log.isInfoEnabled()) {
				log.info(new StringBuilder(String.valueOf(className)).append("--->").append(message).toString());
			}
		}
	}

	/**
	 * Used for printing the logs. The 'level' specifies the log level {@link #DEBUG} 
	 * {@link #WARN} {@link #INFO} {@link #ERROR}; any other level is logged as info
	 * @param className : Name of the class where logging is required. This is required for easy debugging of code 
	 * @param message : Specifies what needs to be printed in the log
	 * @param level : the level (code level) of logging. 
	 * @param ex : Throwable to be printed in the log
	 */
	public static void writeLog(String className, String message, String level, Throwable ex) {
		switch (level.toLowerCase()) {
		case ERROR:
			if (log.isErrorEnabled()) {
				// The throwable is appended in its string form, for example
				// "com.x.Foo--->failed--->java.io.IOException: closed".
				log.error(new StringBuilder(String.valueOf(className)).append("--->").append(message).append("--->").append(ex)
						.toString());
			}
			break;
		case WARN:
			if (log.isWarnEnabled()) {
				log.warn(new StringBuilder(String.valueOf(className)).append("--->").append(message).append("--->").append(ex)
						.toString());
			}
			break;
		case DEBUG:
			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder(String.valueOf(className)).append("--->").append(message).append("--->").append(ex)
						.toString());
			}
			break;
		default:
			if (log.isInfoEnabled()) {
				log.info(new StringBuilder(String.valueOf(className)).append("--->").append(message).append("--->").append(ex)
						.toString());
			}
		}
	}
}
